/*
 * Starts the game: it initializes the local data managers, then on each resume either sends the
 * stored army to the server or, when none is stored, shows a form for naming a new army and
 * choosing its country. A stored army with lastUpdate 0 goes through createArmy and then straight
 * on; any other goes through updateArmy, then a clan fetch with a membership check, then a
 * message-count fetch, each step started from the previous callback. Every server reply, success
 * or failure, ends in redirectToHQ, which opens the next screen and finishes this one. Army, clan
 * and message data are shared through static fields on ArmyManager.
 */
package com.brivofen.gota;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.gota.action.engine.MapManager;
import com.brivofen.gota.adapters.CountryItemAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.AntiCheatManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.FontsManager;
import com.brivofen.gota.storage.LiveUpdateManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.SharedPreferencesManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.Encryptor;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.MessageCount;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.NoSuchPaddingException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Welcome screen for the user. displays the heading of the app and create army
 * on the server with given name
 */

public class WelcomeActivity extends Activity {

    /**
     * Used as the screen label in every ActionLog this activity writes.
     */
    public static String SCREEN_NAME = "Welcome";

    private FirebaseAnalytics mFirebaseAnalytics;
    private Spinner countriesSpinner;
    private EditText armyName;
    private Button createBtn;
    private Typeface lightFont;
    private Typeface mediumFont;
    private Typeface boldFont;
    private TextView armyNameInstruction;
    public ProgressBar loadingProgress;
    /**
     * Set before any request is sent so that a later onResume, for example after the
     * restore-account screen returns, cannot send the army a second time.
     */
    private boolean armySent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added.
        super.onCreate(savedInstanceState);

        // full screen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_welcome);

        lightFont = FontsManager.getLightFont(this);
        mediumFont = FontsManager.getMediumFont(this);
        boldFont = FontsManager.getBoldFont(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
        loadingProgress.setVisibility(View.GONE);

        // Init all data managers
        CountersManager.init(this);
        // ArmyManager.army must be loaded here, before onResume, because createOrUpdateArmy picks
        // its branch from whether that field is null.
        ArmyManager.loadArmyFromLocal(this);
        ArmyManager.initAttacksDescriptors();
        ArmyManager.initInAppPurchases();
        ArmyManager.initExploreLocationsDescriptors();
        ArmyManager.initMissions();
        WarLogManager.init(this, false);
        OnTargetManager.init(this, false);
        MessagesManager.init(this, false);
        MapManager.init(this);
        TutorialManager.init(this);
        LiveUpdateManager.init(this, false);
        ActionsLogManager.init(this);

        LinearLayout restoreYourAccount = (LinearLayout) findViewById(R.id.restoreYourAccount);
        restoreYourAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AccountActivity; when it returns, onResume runs createOrUpdateArmy again,
                // and that call reaches the server only if armySent is still false.
                Intent intent = new Intent(WelcomeActivity.this, AccountActivity.class);
                startActivity(intent);
            }
        });


        // Set the welcome screen flag as seen.
        TutorialManager.tutorialMap.put("INTRO", true);
        // Marks the INTRO tutorial entry as seen and saves it at once, so the flag persists even
        // if the app stops before leaving this screen.
        TutorialManager.saveOnLocal(this);

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // Init the media manager
        MediaManager.getInstance(WelcomeActivity.this);

        initUI();
    }

    private void initUI() {

        TextView countryInstruction = (TextView) findViewById(R.id.countryInstruction);
        countryInstruction.setTypeface(mediumFont);

        armyNameInstruction = (TextView) findViewById(R.id.armyNameInstruction);
        armyNameInstruction.setTypeface(mediumFont);

        createBtn = (Button) findViewById(R.id.createBtn);
        createBtn.setTypeface(mediumFont);

        armyName = (EditText) findViewById(R.id.armyName);
        armyName.setTypeface(mediumFont);

        TextView tvRestoreYourAccount = (TextView)findViewById(R.id.tvRestoreYourAccount);
        tvRestoreYourAccount.setTypeface(mediumFont);
    }

    /**
     * Use this to bind the spinner with country list
     */
    private void initCountriesForWelcomeScreen() {
        // The COUNTRIES array is copied into an ArrayList so the adapter gets its own list.
        ArrayList<CountryDescriptor> countryList = new ArrayList<>(
                Arrays.asList(CountriesManager.COUNTRIES));

        countriesSpinner = (Spinner) findViewById(R.id.countriesSpinner);
        CountryItemAdapter countriesAdapter = new CountryItemAdapter(
                WelcomeActivity.this, R.layout.country_item_content, countryList);
        countriesSpinner.setAdapter(countriesAdapter);

        //
        // get the suggested country from the user sim card
        //
        CountryDescriptor selectedCountry = CountriesManager.getCountryFromSIM(this);
        if (selectedCountry != null) {
            // getPosition finds the SIM country in the list using the adapter's own equality
            // lookup, so the suggested country is preselected.
            countriesSpinner.setSelection(countriesAdapter.getPosition(selectedCountry));
        } else {
            // With no SIM country the spinner keeps its default selection, and the user is told to
            // pick one.
            Toast.makeText(this, getString(R.string.cant_determine_country), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(WelcomeActivity.this, getString(R.string.welcome),
                null /* class override */);

        // Runs on every resume; armySent stops the requests from repeating once they have started.
        createOrUpdateArmy();
    }

    private void createOrUpdateArmy() {
        // A lastUpdate of 0 means the stored army has not yet been accepted by the server, so it
        // is created there; any other value updates it. With no stored army, the creation form and
        // country spinner are shown instead. This runs on every onResume, but the army is sent
        // once per screen: every reply ends in redirectToHQ, which closes it.
        if (armySent) {
            return;
        }
        if (ArmyManager.army != null && ArmyManager.army.getLastUpdate() == 0L) {
            armySent = true;
            hideCreateUI();
            createArmyOnServer();
            ActionsLogManager.addActionLog(
                    new ActionLog(new Date().getTime(), SCREEN_NAME, "login_no_update_server"),
                    WelcomeActivity.this);
        } else if (ArmyManager.army != null && ArmyManager.army.getLastUpdate() != 0L) {
            armySent = true;
            hideCreateUI();
            updateArmyOnServer();
            ActionsLogManager.addActionLog(
                    new ActionLog(new Date().getTime(), SCREEN_NAME, "login_update_server"),
                    WelcomeActivity.this);
        } else {
            // No army exists yet, so the first-time flag is stored and the form is prepared;
            // armySent stays false, so that when createArmyLocal calls this method again, one of
            // the send branches can run.
            SharedPreferencesManager.setFirstTime(this, true);
            initCountriesForWelcomeScreen();
            ActionsLogManager.addActionLog(
                    new ActionLog(new Date().getTime(), SCREEN_NAME, "login_first_time_server"),
                    WelcomeActivity.this);
        }
    }

    private void hideCreateUI() {
        // Hides every part of the creation form and shows the progress bar while the server
        // requests run.
        armyName.setVisibility(View.GONE);
        createBtn.setVisibility(View.GONE);
        ProgressBar loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgress);
        loadingProgressBar.setVisibility(View.VISIBLE);
        LinearLayout restoreYourAccount = (LinearLayout) findViewById(R.id.restoreYourAccount);
        restoreYourAccount.setVisibility(View.GONE);
        findViewById(R.id.firstWelcomeOverlay);
        armyNameInstruction.setVisibility(View.GONE);
        LinearLayout armyDetails = (LinearLayout) findViewById(R.id.armyDetailsContainer);
        armyDetails.setVisibility(View.GONE);
        FrameLayout createContainer = (FrameLayout) findViewById(R.id.createContainer);
        createContainer.setVisibility(View.GONE);
    }

    private void updateArmyOnServer() {
        String armyItemStr = null;
        try {
            // The army's encryption string is encrypted and sent next to the army itself; if the
            // cipher cannot be created, armyItemStr stays null and is sent as null.
            armyItemStr = Encryptor.getInstance().encrypt(AntiCheatManager.getEncryptionString(ArmyManager.army));
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {

        }
        Callback<Army> callback = new Callback<Army>() {
            @Override
            public void success(Army army, Response response) {
                // A selective clone of the army is kept in beforeArmy before the server's copy
                // replaces the local one, so later code can compare the old and new states.
                ArmyManager.beforeArmy = ArmyManager.army.selectiveClone();
                ArmyManager.army = army;
                ArmyManager.saveArmyOnLocal(WelcomeActivity.this);
                // A successful update continues the chain with the clan fetch; failure skips the
                // clan and message fetches and goes straight to redirectToHQ with the local army
                // unchanged.
                getClanFromServer();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i(getString(R.string.welcome), "Update Failed!" + error.getMessage());
                redirectToHQ();
            }
        };

        RemoteService.getInstance().getArmyServiceApi().updateArmy(
                ArmyManager.army.getAccessToken(),
                armyItemStr,
                ArmyManager.army.getId(),
                ArmyManager.army,
                callback
        );
    }

    private void getClanFromServer() {
        // A null access token is replaced by the literal FIRST_LOGIN; for example, an army with no
        // token sends "FIRST_LOGIN", and one with a token sends that token.
        String tokenValue = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        // An army with no clan id skips the clan request and goes straight to the message count.
        if (ArmyManager.army.getClanId() != null) {
            RemoteService.getInstance().getClansServiceApi().getClan(
                    tokenValue,
                    ArmyManager.army.getClanId(),
                    new Callback<Clan>() {
                        @Override
                        public void success(Clan clan, Response response) {
                            ArmyManager.clan = clan;
                            // checkIfUserLeftClan reads ArmyManager.clan, so the clan must be
                            // stored before the check runs.
                            if (checkIfUserLeftClan()) {
                                Toast.makeText(WelcomeActivity.this,
                                        getString(R.string.clan_kicked_off),
                                        Toast.LENGTH_LONG)
                                        .show();
                                // When the army is no longer a member, both the clan id and the
                                // cached clan are cleared, and the army is saved so the change
                                // survives a restart.
                                ArmyManager.army.setClanId(null);
                                ArmyManager.clan = null;
                                ArmyManager.saveArmyOnLocal(WelcomeActivity.this);
                            }
                            // Both the success and the failure path continue to the message count,
                            // so a clan error never stops the chain.
                            getMessagesCountFromServer();
                        }

                        // Returns true when the member list is empty or none of its ids equals the
                        // army's id; for example, members with ids 3 and 9 and an army id of 5
                        // give true, while an army id of 9 gives false.
                        private Boolean checkIfUserLeftClan() {
                            if(ArmyManager.clan.getMembers().size() == 0){
                                return true;
                            }
                            for (ArmyItem member : ArmyManager.clan.getMembers()) {
                                if (member.getId().equals(ArmyManager.army.getId())) {
                                    return false;
                                }
                            }
                            return true;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(WelcomeActivity.this,
                                    getString(R.string.error_clan_details), Toast.LENGTH_LONG)
                                    .show();
                            getMessagesCountFromServer();
                        }
                    });
        } else {
            getMessagesCountFromServer();
        }
    }

    private void getMessagesCountFromServer() {
        // Uses the same FIRST_LOGIN token fallback as the clan request.
        String tokenValue = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        RemoteService.getInstance().getMessagesServiceApi().getMyMessagesCount(
                tokenValue,
                ArmyManager.army.getId(),
                false,
                new Callback<MessageCount>() {
                    @Override
                    public void success(MessageCount messageCount, Response response) {
                        // The count is stored in a static field for later screens to read, and
                        // then the chain ends in redirectToHQ.
                        ArmyManager.totalMessagesCount = messageCount.getCount();
                        redirectToHQ();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failure still moves on to the next screen; the toast is shown after the
                        // redirect has been started.
                        redirectToHQ();
                        Toast.makeText(WelcomeActivity.this, getString(R.string.failed_message_count), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends the new army with its encrypted string and no access token; on success the server's
     * returned army replaces the local one and is saved.
     */
    public void createArmyOnServer() {
        String armyItemStr = null;
        try {
            armyItemStr = Encryptor.getInstance().encrypt(AntiCheatManager.getEncryptionString(ArmyManager.army));
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
        }
        Callback<Army> callback = new Callback<Army>() {
            @Override
            public void success(Army army, Response response) {
                ArmyManager.army = army;
                ArmyManager.saveArmyOnLocal(WelcomeActivity.this);
                // A new army goes straight to redirectToHQ and skips the clan and message-count
                // fetches that follow an update.
                redirectToHQ();
            }

            @Override
            public void failure(RetrofitError error) {
                // The local army keeps its lastUpdate of 0 here, so the next start of this
                // screen tries createArmy again.
                Log.i("WELCOME", "create army on server failed!" + error.getMessage());
                redirectToHQ();
            }
        };
        RemoteService.getInstance().getArmyServiceApi().createArmy(
                ArmyManager.army,
                armyItemStr,
                callback
        );
    }

    /**
     * Its View parameter is not read. An empty name makes the input blink twice with a 300 value
     * and returns without creating anything.
     */
    public void createArmyLocal(View view) {
        EditText armyNameInput = (EditText) findViewById(R.id.armyName);
        Button btnCreate = (Button) findViewById(R.id.createBtn);
        // matches("") is true only for the empty string, so a name of spaces passes this check.
        if (armyNameInput.getText().toString().matches("")) {
            AnimationTool.blink(armyNameInput, 300, 2);
            return;
        }

        btnCreate.setVisibility(View.GONE);
        LinearLayout restoreYourAccount = (LinearLayout) findViewById(R.id.restoreYourAccount);
        restoreYourAccount.setVisibility(View.GONE);

        // The army is created locally first, together with a resource counter stamped with the
        // current time and a fresh war log, before any server call.
        ArmyManager.initArmy(armyNameInput.getText().toString());
        CountersManager.saveResourcesCounterOnLocal(this, System.currentTimeMillis());
        WarLogManager.init(this, true);
        // countriesSpinner is assigned only in the no-army branch of createOrUpdateArmy, which is
        // also the only branch that leaves the creation form visible.
        CountryDescriptor selected = (CountryDescriptor) countriesSpinner.getSelectedItem();
        ArmyManager.army.setCountryCode(selected.getCode());
        ArmyManager.saveArmyOnLocal(this);
        // Calling back into createOrUpdateArmy now that ArmyManager.army is set sends the new army
        // to the server through one of its send branches.
        createOrUpdateArmy();
    }

    private void redirectToHQ() {
        Intent intent;
        // Only an existing army with no location opens LocateArmyMapActivity; an army with a
        // location, or a null army, goes to HomeBaseActivity.
        if (ArmyManager.army != null && ArmyManager.army.getLatLng() == null) {
            intent = new Intent(WelcomeActivity.this, LocateArmyMapActivity.class);
        } else {
            intent = new Intent(WelcomeActivity.this, HomeBaseActivity.class);
        }
        startActivity(intent);
        // finish removes this screen from the back stack, so pressing back from the next screen
        // does not return here.
        finish();
    }

}
