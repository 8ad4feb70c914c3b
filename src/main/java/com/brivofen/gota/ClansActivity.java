/*
 * Lists all clans and lets an army without a clan join one, lets an army open its own clan's HQ
 * from its row, and opens clan creation. On every resume the list comes from ArmyManager.clanItems
 * if that list exists and DirtyManager.updateClans is clear, and otherwise from the server; a
 * successful fetch fills that cache and clears the flag. A ViewFlipper shows child 0 until a
 * result arrives, child 1 for the list and child 2 when the server returns no clans. Joining
 * writes the new membership into ArmyManager and DirtyManager, then reruns the refresh so the list
 * and the create/join container follow.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.gota.adapters.ClanItemsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.ClanItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClansActivity extends AppCompatActivity{

    /**
     * ListView that holds the clans
     */
    public ListView clansListView = null;

    /**
     * Items Adapter
     */
    private ClanItemsAdapter clansItemsAdapter = null;

    /**
     * Firebase Analytics instance
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private Handler handler;

    /**
     * ViewFlipper that switches between the states of the clans list
     */
    private ViewFlipper viewFlipper;

    /**
     * Container of the ViewFlipper
     */
    private LinearLayout viewFlipperContainer;

    /**
     * Refresh rate in milliseconds
     */
    public static final int REFRESH_MILISECONDS = 5000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_clans);
        getSupportActionBar().hide();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Must run before onResume, since refreshScreen uses viewFlipper and viewFlipperContainer,
        // which updateUI looks up.
        updateUI();
        setClicks();
        checkIfUserCanSeeClans();
    }

    private void checkIfUserCanSeeClans()
    {
        // Below level 3 a dialog appears whose OK goes back; cancel keeps the screen, and onResume
        // still loads the list behind the dialog.
        if (ArmyManager.army.getLevel()< 3){
            GeneralDialogCallBack gdcb = new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    ClansActivity.this.onBackPressed();
                }

                @Override
                public void onCancel() {

                }
            };
            DialogManager.showGeneralDialog(this, getLayoutInflater(), "Level 3 is Required", "Clans are available only from Level 3", "Make your army bigger and stronger to join or create clan.", false, gdcb);
        }
    }


    /**
     * Android system Calls this method when this activity goes into the background
     */
    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Android system Calls this method every time this activity is resumed
     */
    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Clans Ranks", null /* class override */);
        // Runs on every resume, so coming back from CreateClanActivity or ClanHQActivity picks up
        // what they changed in ArmyManager and DirtyManager.
        refreshScreen();
    }

    /**
     * The fetch is started first, but its callback runs later; updateUI and checkIfArmyInClan run
     * at once on the current ArmyManager state.
     */
    private void refreshScreen()
    {

        // get clans from server
        getClansFromServer();

        updateUI();

        // check if army is in clan, and if it is not - show join/create button
        checkIfArmyInClan();
    }

    /**
     * Looks the views up again and replaces the back listener each time it runs, from onCreate and
     * from every refresh.
     */
    private void updateUI()
    {
        viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
        viewFlipperContainer =(LinearLayout)this.findViewById(R.id.viewFlipperContainer);

        TextView tvNewClan = (TextView) this.findViewById(R.id.tvNewClan);
        tvNewClan.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        Button btnBack = (Button) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClansActivity.this.onBackPressed();
            }
        });

    }

    private void setClicks() {

        // new clan click
        LinearLayout newClanContainer = (LinearLayout)this.findViewById(R.id.newClanContainer);
        newClanContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // goto the create clan screen
                Intent intent = new Intent(ClansActivity.this, CreateClanActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getClansFromServer()
    {

        // Child 0 stays until the cached list or the fetch result replaces it.
        viewFlipper.setDisplayedChild(0);
        final TextView tvTotalClans = (TextView)this.findViewById(R.id.tvTotalClans);

        // get from the army manager
        if (!DirtyManager.updateClans && ArmyManager.clanItems != null){
            // The cache is used only when the flag is clear and a list exists, so setting
            // updateClans or nulling clanItems each forces a fetch.
            viewFlipper.setDisplayedChild(1);
            populateListView(ArmyManager.clanItems);
            tvTotalClans.setText(ArmyManager.clanItems.size() + "");
            return;
        }

        // get access token
        String accessToken = ArmyManager.army.getAccessToken()==null? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();

        // send request to server
        RemoteService.getInstance().getClansServiceApi().getClans(accessToken, new Callback<List<ClanItem>>() {
            @Override
            public void success(List<ClanItem> clans, Response response) {

                // An empty result is cached and clears the flag just as a full one does, so later
                // resumes take the cached path.
                if (clans.size() == 0){
                    tvTotalClans.setText("0");
                    ArmyManager.clanItems = clans;
                    viewFlipper.setDisplayedChild(2);

                }else {
                    tvTotalClans.setText("" + clans.size());
                    viewFlipper.setDisplayedChild(1);
                    ArmyManager.clanItems = clans;
                    populateListView(clans);
                }
                DirtyManager.updateClans = false;
            }

            @Override
            public void failure(RetrofitError error) {
                tvTotalClans.setText("0");

                // Failure shows a count of 0 with child 1 and changes neither the flag nor the
                // cache, so the next resume fetches again.
                viewFlipper.setDisplayedChild(1);
                Log.i("CLANS","get clans failed! " + error.getMessage());
            }
        });
    }


    /**
     * A new adapter over the given list replaces the old one on each call, and the item listener
     * is set again.
     */
    private void populateListView(List<ClanItem> clanItems)
    {
        ListView listView = (ListView)findViewById(R.id.clansListView);
        clansItemsAdapter = new ClanItemsAdapter(this, clanItems);
        listView.setAdapter(clansItemsAdapter);
        clansItemsAdapter.notifyDataSetChanged();
        onItemClick(listView);
    }

    private void onItemClick(ListView listView)
    {
        if (listView == null) return;
        // The row's clan comes from the adapter, so a row of the list shown still works after
        // ArmyManager.clanItems was cleared. Tapping another clan while already in one does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {

                // get the clan
                final ClanItem clanItem = (ClanItem) parent.getItemAtPosition(position);

                // goto myClan
                if (ArmyManager.army.getClanId()!= null && clanItem.getId().equals(ArmyManager.army.getClanId())){
                    // Only the army's own clan opens the HQ; other clans are joinable only by an
                    // army whose clan id is null.
                    Intent intent = new Intent(ClansActivity.this, ClanHQActivity.class);
                    startActivity(intent);
                    // join clan
                }else if (ArmyManager.army.getClanId() == null){

                    // join clan dialog
                    GeneralDialogCallBack gdcb = new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {

                            // get access token
                            String accessToken = ArmyManager.army.getAccessToken()==null? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
                            // The body names the joiner by a single member entry with only the
                            // army's id, sent with "JOIN" against the tapped clan's id.
                            final Clan clan = new Clan();
                            List<ArmyItem> members = new ArrayList<ArmyItem>();
                            ArmyItem item = new ArmyItem();
                            item.setId(ArmyManager.army.getId());
                            members.add(item);
                            clan.setMembers(members);

                            // send request to server
                            RemoteService.getInstance().getClansServiceApi().updateClan(accessToken,clanItem.getId(), "JOIN", clan, new Callback<Clan>() {
                                @Override
                                public void success(Clan clan, Response response) {
                                    Toast.makeText(ClansActivity.this, "You joined the clan successfully!", Toast.LENGTH_LONG).show();
                                    // Stores the clan id and the returned clan, clears the cached
                                    // list, and starts the join date now, which begins the 24-hour
                                    // wait for messages in ClanHQActivity. The army is then saved.
                                    ArmyManager.army.setClanId(clanItem.getId());
                                    ArmyManager.clanItems = null;
                                    ArmyManager.clan = clan;
                                    ArmyManager.army.setJoinedClanDate(new Date().getTime());
                                    DirtyManager.updateClans = true;
                                    DirtyManager.updateMyClan = true;
                                    ArmyManager.saveArmyOnLocal(ClansActivity.this);
                                    // The refresh fetches again because updateClans is set, and it
                                    // hides the create/join container because both a clan id and a
                                    // clan are now held.
                                    ClansActivity.this.refreshScreen();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Toast.makeText(ClansActivity.this, "Error joining clan!", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                    DialogManager.showGeneralDialog(ClansActivity.this, getLayoutInflater(), "Join Clan", "Would like to join " + clanItem.getName() + " clan?", "Newbies will be able to see the clan messages only after 24 hours.", true, gdcb);
                }
            }
        });
    }


    /**
     * Hides the create/join container only when the army has a clan id and a clan is held in
     * memory; a saved clan id alone still shows it. The list container's top margin follows, 238
     * pixels when hidden and 358 when shown, set through new layout params on each call.
     */
    private void checkIfArmyInClan()
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout newClanContainer = (LinearLayout)this.findViewById(R.id.newClanContainer);

        if (ArmyManager.army.getClanId()!=null && ArmyManager.clan != null){
            newClanContainer.setVisibility(LinearLayout.GONE);
            params.setMargins(0, 238, 0, 0);
        }else{
            newClanContainer.setVisibility(LinearLayout.VISIBLE);
            params.setMargins(0, 358, 0, 0);
        }

        viewFlipperContainer.setLayoutParams(params);
    }

    TextView clanRankValue;
}
