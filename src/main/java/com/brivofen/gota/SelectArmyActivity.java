/*
 * Lists the armies ranked near the player so one can be picked as an opponent, and starts the
 * battle track. The full ranking is reused from ArmyManager.armyItems when cached, and otherwise
 * fetched from the ranks service and cached there. getArmyItemsAroundMe cuts a window around the
 * player's own index in that ranking and adds the current on-target army at the top or bottom when
 * it falls outside the window. That result is also stored in ArmyManager.armyItemsAroundMe. The
 * attacking overlay starts hidden.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivofen.gota.adapters.RanksItemAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectArmyActivity extends AppCompatActivity {

    public ListView enemiesListView = null;
    public ListView onTargetListView = null;

    private RanksItemAdapter enemiesItemsAdapter = null;
    private RanksItemAdapter onTargetItemsAdapter = null;
    private TextView attackingTextView;
    private FrameLayout attackingContainer;
    private ViewFlipper viewFlipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_army);
        // updateUI must run first because both loading paths switch the viewFlipper it looks up.
        updateUI();
        if (ArmyManager.armyItems == null) {
            getRanksFromServer();
        } else {
            populateListView(ArmyManager.armyItems);
        }

        MediaManager.getInstance().play(this, MediaManager.TRACK2_BATTLE);
    }


    private void updateUI() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        attackingContainer = (FrameLayout) findViewById(R.id.attackingContainer);
        attackingTextView = (TextView) findViewById(R.id.attackingTextView);

        Typeface weekendWarrior = Typeface.createFromAsset(getAssets(), "WeekendWarrior.ttf");
        attackingTextView.setTypeface(weekendWarrior);
        attackingContainer.setVisibility(View.GONE);

    }

    /**
     * Unlike the ranks screen, there is no empty-result page and the access token is sent as it
     * is; any successful reply replaces the cache.
     */
    private void getRanksFromServer() {
        viewFlipper.setDisplayedChild(0);
        String scrollUpCursor = null;
        if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0){
            scrollUpCursor = OnTargetManager.armyItems.get(0).getId();
        }
        RemoteService.getInstance().getRanksServiceApi()
                .getRanks(ArmyManager.army.getAccessToken(), ArmyManager.army.getRank(), scrollUpCursor, new Callback<List<ArmyItem>>() {
                    @Override
                    public void success(List<ArmyItem> armyItems, Response response) {
                        viewFlipper.setDisplayedChild(1);
                        ArmyManager.armyItems = armyItems;
                        populateListView(armyItems);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        viewFlipper.setDisplayedChild(1);
                        Log.i("RANKS", "get ranks failed! " + error.getMessage());
                    }
                });

    }


    private void populateListView(final List<ArmyItem> armyItems) {
        viewFlipper.setDisplayedChild(1);
        enemiesListView = (ListView) findViewById(R.id.enemiesListView);
        // Only the window around the player is shown, not the whole ranking.
        List<ArmyItem> armyItemsAroundMe = getArmyItemsAroundMe();
        enemiesItemsAdapter = new RanksItemAdapter(this, armyItemsAroundMe);
        enemiesListView.setAdapter(enemiesItemsAdapter);
        enemiesItemsAdapter.notifyDataSetChanged();

        onItemClick(enemiesListView);

        enemiesListView = (ListView)findViewById(R.id.enemiesListView);
    }


    /**
     * Index of the first item whose id matches the player's army, or -1 when the player is not in
     * the list.
     */
    private int findPositionOfMe(){
        int position = 0;
        for (ArmyItem item : ArmyManager.armyItems) {
            if (item.getId().equals(ArmyManager.army.getId())){
                return position;
            }

            position ++;
        }

        return -1;
    }

    /**
     * Get the armies ranked around me.
     * If on target is not in that range it is added above or below them.
     */
    private List<ArmyItem> getArmyItemsAroundMe() {

        // Window example with amount 5 and the player at index 8: firstItemIndex is 3, and the
        // loop adds indices 3 to 14, stopping after 14 because 14 > 3 + 10. That is up to 2 ×
        // amount + 2 items, fewer near the end of the list.
        int amount = ArmyManager.ARMIES_RANGE;
        List<ArmyItem> armyItemsAroundMe = new ArrayList<ArmyItem>();

        ArmyManager.armyItemsAroundMe = new ArrayList<ArmyItem>();

        int positionOfMe = findPositionOfMe();

        int firstItemIndex = positionOfMe - amount;

        // The start is clamped to 0, which also covers a player not found (-1).
        if (firstItemIndex < 0) {
            firstItemIndex = 0;
        }

        int lastItem = firstItemIndex;
        for (;lastItem < ArmyManager.armyItems.size();lastItem ++) {

            armyItemsAroundMe.add(ArmyManager.armyItems.get(lastItem));

            if (lastItem > firstItemIndex + amount *2) {
                break;
            }
        }

        // 1) takes the on target from server
        String onTargetId = null;
        if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0){
            onTargetId = OnTargetManager.armyItems.get(0).getId();
        }
        // With no on-target army the id is null, no item's id equals null, and onTargetItem is
        // null.
        ArmyItem onTargetItem = findArmyById(onTargetId, ArmyManager.armyItems);
        Boolean onTargetOutRange = false;
        // 2) check if takes the armyItem from server is in range of other user
        if (onTargetItem != null) {
            onTargetOutRange = findArmyById(onTargetItem.getId(), armyItemsAroundMe) == null;
        }
        // When there is no on-target army, or it is already inside the window, the window is used
        // unchanged.
        if (!onTargetOutRange || onTargetItem == null) {
            ArmyManager.armyItemsAroundMe.addAll(armyItemsAroundMe);
        } else {
            // 3) the on target was not found we must add the on target on the top or bellow user ranks
            long firstRank = armyItemsAroundMe.get(0).getRank();
            long lastRank = armyItemsAroundMe.get(armyItemsAroundMe.size() - 1).getRank();
            // A better-ranked (lower number) on-target goes above the window and a worse-ranked
            // one below it; a rank between the window's ends adds nothing extra.
            if (onTargetItem.getRank() < firstRank) {
                ArmyManager.armyItemsAroundMe.add(onTargetItem);
                ArmyManager.armyItemsAroundMe.addAll(armyItemsAroundMe);
            } else if (onTargetItem.getRank() > lastRank) {
                ArmyManager.armyItemsAroundMe.addAll(armyItemsAroundMe);
                ArmyManager.armyItemsAroundMe.add(onTargetItem);
            } else {
                ArmyManager.armyItemsAroundMe.addAll(armyItemsAroundMe);
            }
        }

        return ArmyManager.armyItemsAroundMe;
    }

    /**
     * Linear search that returns the first item with a matching id, or null when none matches.
     */
    private ArmyItem findArmyById(final String onTargetId, List<ArmyItem> armyItems) {
        for (ArmyItem item : armyItems) {
            if (item.getId().equals(onTargetId)){
                return item;
            }
        }

        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void onItemClick(final ListView listView) {
        if (listView == null) {
            return;
        }
    }
}
