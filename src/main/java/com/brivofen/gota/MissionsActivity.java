/*
 * Lists the single-player missions and, when the army belongs to a clan, the clan missions, taking
 * both from ArmyManager. onCreate runs the setup in a fixed order. It finds the clan views first,
 * because getClanFromServer switches between them. It then builds the mission list and its "n/m
 * COMPLETED" title, wires the back button and title font, and finally fetches the clan. Tapping an
 * unfinished mission when the army has attack units asks for confirmation and opens
 * MissionsBattleActivity with the mission id, while tapping a clan mission only shows its
 * description. The clan list is filled only after the server reply shows the army is still a
 * member.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivofen.gota.adapters.ClanMissionsItemsAdapter;
import com.brivofen.gota.adapters.MissionsItemsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.vo.client.Mission;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Clan;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MissionsActivity extends AppCompatActivity {

    private MissionsItemsAdapter missionsItemsAdapter;
    private ClanMissionsItemsAdapter clanMissionsItemsAdapter;
    /**
     * The clan list and its no-missions text are swapped by visibility; exactly one of them is
     * shown after getClanFromServer runs.
     */
    private ListView clanMissionsView;
    private TextView tvNoClanMissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar, and the support action bar is hidden below, so the screen uses the
        // whole display.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.missions);
        getSupportActionBar().hide();
        clanMissionsView = (ListView) findViewById(R.id.clanMissionsView);
        tvNoClanMissions = (TextView) findViewById(R.id.tvNoClanMissions);
        initMissionsList();
        initMissionTitle();
        initListeners();
        initUI();
        getClanFromServer();
    }

    private void initUI() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // Loads the title font from the app's assets each time this runs.
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "GothamBlack.otf"));
    }

    /**
     * Counts the progress entries equal to 100 as done and shows them against the number of
     * MISSION-type missions. For example, progress {1:100, 2:40, 3:100} with 10 missions gives
     * "MISSIONS (2/10 COMPLETED)". Every progress entry is counted, whatever the type of its
     * mission.
     */
    private void initMissionTitle() {
        TextView title = (TextView) findViewById(R.id.missionsTitleText);
        int missionsDoneSize = 0;
        for (Integer percents : ArmyManager.army.getMissionsProgress().values()) {
            if (percents == 100) {
                missionsDoneSize += 1;
            }
        }
        title.setText("MISSIONS (" +  missionsDoneSize + "/" + ArmyManager.getMissionsByType(Mission.MISSION_TYPE.MISSION).size() + " COMPLETED)");
    }

    /**
     * The adapter is given only the MISSION-type missions; the click handler is attached after the
     * adapter is set.
     */
    private void initMissionsList() {
        ListView missionsView = (ListView) findViewById(R.id.missionsView);
        missionsItemsAdapter = new MissionsItemsAdapter(this, ArmyManager.getMissionsByType(Mission.MISSION_TYPE.MISSION));
        missionsView.setAdapter(missionsItemsAdapter);
        missionsItemsAdapter.notifyDataSetChanged();
        onMissionItemClick(missionsView);
    }

    private void onMissionItemClick(final ListView listView) {
        if (listView == null) return;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // With no attack units a mission cannot start: an info dialog with no callback
                // explains how to build units, and the tap ends there.
                if (ArmyManager.getTotalAttackUnits(ArmyManager.army) == 0) {
                    String title = "No Attack Units";
                    String mainMessage = "Build attack units to start missions";
                    String optionalMessage = "Choose production unit from the map, tap on it and click on the 'units' button";
                    DialogManager.showGeneralDialog(MissionsActivity.this,
                            MissionsActivity.this.getLayoutInflater(),
                            title,
                            mainMessage,
                            optionalMessage,
                            false,
                            null);
                    return;
                }

                // The tapped row position is used directly as an index into ArmyManager.missions.
                final Mission mission = ArmyManager.missions.get(position);
                // Tapping a mission already at 100 does nothing; one with no progress entry is open.
                if (Integer.valueOf(100).equals(ArmyManager.army.getMissionsProgress().get(mission.getId()))) {
                    return;
                }

                GeneralDialogCallBack dialogCallback = new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        // The battle screen receives the chosen mission's id under the extra key
                        // "MISSION_ID".
                        Intent intent = new Intent(MissionsActivity.this, MissionsBattleActivity.class);
                        intent.putExtra("MISSION_ID", mission.getId());
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                DialogManager.showGeneralDialog(
                        MissionsActivity.this,
                        MissionsActivity.this.getLayoutInflater(),
                        "",
                        mission.getTitle(),
                        mission.getDescription(),
                        true,
                        dialogCallback);
            }

        });
    }


    /**
     * The clan list is shown first. If the army has a clanId the clan is fetched; if not, the
     * no-clan-missions text is shown at once. A failed fetch keeps the list visible but empty and
     * shows a toast.
     */
    private void getClanFromServer() {
        tvNoClanMissions.setVisibility(View.GONE);
        clanMissionsView.setVisibility(View.VISIBLE);
        String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        if (ArmyManager.army.getClanId() != null) {
            RemoteService.getInstance().getClansServiceApi().getClan(accessToken, ArmyManager.army.getClanId(),
                    new Callback<Clan>() {
                        @Override
                        public void success(Clan clan, Response response) {
                            // ArmyManager.clan is replaced before the membership check, because
                            // the check reads the member list from it.
                            ArmyManager.clan = clan;
                            // If the army is missing from the members, the clan id and clan are
                            // cleared and persisted, and the placeholder is shown instead of the
                            // clan missions list.
                            if (checkIfUserLeftClan()) {
                                Toast.makeText(MissionsActivity.this, "You have been kicked off the clan or your clan doesn't exits anymore...", Toast.LENGTH_LONG).show();
                                ArmyManager.army.setClanId(null);
                                ArmyManager.clan = null;
                                // The cleared clan id and clan are saved through
                                // ArmyManager.saveArmyOnLocal.
                                ArmyManager.saveArmyOnLocal(MissionsActivity.this);
                                tvNoClanMissions.setVisibility(View.VISIBLE);
                                clanMissionsView.setVisibility(View.GONE);
                                return;
                            }

                            initClanMissionsList();
                        }

                        // Returns true when the member list is empty or when no member id equals
                        // the army's id. For example, members [A, B] with army C gives true, and
                        // members [A, C] gives false.
                        private Boolean checkIfUserLeftClan() {
                            if (ArmyManager.clan.getMembers().size() == 0) return true;
                            for (ArmyItem member : ArmyManager.clan.getMembers()) {
                                if (member.getId().equals(ArmyManager.army.getId()))
                                    return false;
                            }
                            return true;
                        }

                        @Override
                        public void failure(RetrofitError e) {
                            Toast.makeText(MissionsActivity.this, "Error getting clan details!", Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            tvNoClanMissions.setVisibility(View.VISIBLE);
            clanMissionsView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the CLAN_MISSION-type missions and is reached only after the membership check has
     * passed.
     */
    private void initClanMissionsList() {
        clanMissionsItemsAdapter = new ClanMissionsItemsAdapter(this, ArmyManager.getMissionsByType(Mission.MISSION_TYPE.CLAN_MISSION));
        clanMissionsView.setAdapter(clanMissionsItemsAdapter);
        clanMissionsItemsAdapter.notifyDataSetChanged();
        onClanMissionItemClick(clanMissionsView);
    }

    private void onClanMissionItemClick(final ListView listView) {
        if (listView == null) return;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Clan mission ids are offset by 100
                int missionId = position + 100;
                // Row 0 looks up mission id 100 and row 3 looks up 103; the dialog takes its title
                // and description from that mission.
                final Mission mission = ArmyManager.getMissionById(missionId);

                // Both callbacks are empty and the dialog is shown with the flag set to false, so
                // it only presents information.
                GeneralDialogCallBack dialogCallback = new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                    }

                    @Override
                    public void onCancel() {
                    }
                };

                DialogManager.showGeneralDialog(
                        MissionsActivity.this,
                        MissionsActivity.this.getLayoutInflater(),
                        "",
                        mission.getTitle(),
                        mission.getDescription(),
                        false,
                        dialogCallback);
            }

        });
    }

    /**
     * The back button leaves the screen through onBackPressed.
     */
    private void initListeners() {
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
