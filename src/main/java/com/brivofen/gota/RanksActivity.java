/*
 * Shows the leaderboard of armies with the player's own rank and lets the player start a private
 * message to another army. onCreate fills the rank label and back button, loads the list, and
 * preloads an interstitial ad. The list comes from the server when DirtyManager.updateRanks is set
 * or nothing is cached, and otherwise from ArmyManager.armyItems. The ViewFlipper's children are
 * used as loading (0), list (1) and empty (2). Leaving through back shows the interstitial if it
 * has loaded.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.gota.adapters.RanksItemAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RanksActivity extends AppCompatActivity {

    public ListView ranksListView = null;
    public static final int REFRESH_MILISECONDS = 5000;

    private RanksItemAdapter rankItemsAdapter = null;
    private ViewFlipper viewFlipper;
    TextView rankValue;

    private InterstitialAd mInterstitialAd;

    private Handler handler;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ranks);

        getSupportActionBar().hide();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // updateUI must run first because getRanksFromServer switches the viewFlipper it looks up.
        updateUI();

        getRanksFromServer();


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The ad is requested on entry so it has a chance to be ready when the player leaves.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Ranks", null /* class override */);
    }

    private void updateUI() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        rankValue = (TextView) findViewById(R.id.rankValue);
        String rankText = "#" + String.valueOf(ArmyManager.army.getRank());
        // A rank of -1 is shown as "Not Available"; any other rank shows as e.g. "#12".
        if (rankText.equals("#-1")){
            rankValue.setText("Not Available");
        }else{
            rankValue.setText(rankText);
        }

        Button btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void getRanksFromServer() {

        viewFlipper.setDisplayedChild(0);

        // A server fetch happens only when ranks are marked dirty or nothing has been cached yet;
        // otherwise the cached list is shown straight away.
        if (DirtyManager.updateRanks || ArmyManager.armyItems == null) {

            // "FIRST_LOGIN" is sent in place of a token when the army has none.
            String accessToken = "FIRST_LOGIN";
            if (ArmyManager.army.getAccessToken() != null){
                accessToken = ArmyManager.army.getAccessToken();
            }
            String scrollUpCursor = null;
            // The first on-target army's id, when there is one, is sent along as the scroll-up
            // cursor.
            if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0){
                scrollUpCursor = OnTargetManager.armyItems.get(0).getId();
            }
            RemoteService.getInstance().getRanksServiceApi()
                    .getRanks(accessToken, ArmyManager.army.getRank(), scrollUpCursor, new Callback<List<ArmyItem>>() {
                        @Override
                        public void success(List<ArmyItem> armyItems, Response response) {
                            // An empty reply shows the empty page and leaves the cache unchanged.
                            if (armyItems.size() == 0) {
                                viewFlipper.setDisplayedChild(2);
                            } else {
                                viewFlipper.setDisplayedChild(1);
                                ArmyManager.armyItems = armyItems;
                                populateListView(armyItems);
                            }
                            // The dirty flag is cleared only on success; after a failure it stays
                            // set, so the next visit fetches again.
                            DirtyManager.updateRanks = false;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the list page is shown without being filled.
                            viewFlipper.setDisplayedChild(1);
                            Log.i("RANKS", "get ranks failed! " + error.getMessage());
                        }
                    });
        } else {
            viewFlipper.setDisplayedChild(1);
            populateListView(ArmyManager.armyItems);
        }
    }


    private void populateListView(final List<ArmyItem> armyItems) {

        final ListView listView = (ListView) findViewById(R.id.ranksListView);

        rankItemsAdapter = new RanksItemAdapter(this, armyItems);
        listView.setAdapter(rankItemsAdapter);
        rankItemsAdapter.notifyDataSetChanged();

        // Scrolls to one row before the position reported by ArmyManager.findPositionOfMe.
        int position = ArmyManager.findPositionOfMe() - 1;
        listView.smoothScrollToPosition(position);

        onItemClick(listView);
    }


    private void onItemClick(final ListView listView) {
        if (listView == null) {
            return;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clicks are ignored while the army has no id yet.
                if (ArmyManager.army != null && ArmyManager.army.getId() == null) {
                    return;
                }
                final ArmyItem armyItem = ArmyManager.armyItems.get(position);
                // Clicking the player's own row does nothing.
                if (ArmyManager.army.getId().equals(armyItem.getId())) {
                    return;
                }

                GeneralDialogCallBack callBack = new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        MessagesManager.toId = armyItem.getId();
                        MessagesManager.to = armyItem.getName();
                        MessagesManager.isClan = false;
                        // When the ranks screen was opened from messages, it goes back to that
                        // screen with the recipient set instead of starting a new
                        // MessagesActivity.
                        if (MessagesManager.fromMessages) {
                            MessagesManager.fromMessages = false;
                            onBackPressed();
                        } else {
                            Intent messages = new Intent(RanksActivity.this, MessagesActivity.class);
                            startActivity(messages);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                };
                DialogManager.showGeneralDialog(RanksActivity.this, getLayoutInflater(), "Message", "Would like to message " + armyItem.getName() + "?",
                        "The message is private and will only be visible to the recipient", true, callBack);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown, if it has loaded, before the screen closes.
        showAdmob();
        super.onBackPressed();
    }

    private void showAdmob() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }
}
