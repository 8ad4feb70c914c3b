/*
 * Lists the attack units one production building can make, and keeps each row's build progress and
 * the top resource bars up to date. onCreate builds one row per unit; each row's view id is its
 * index and its tag is its AttackUnit. A one-second handler loop then calls refreshData, which
 * reads the shared build counters in CountersManager. When a build is done, finishBuilding adds
 * the units to the army and saves the army, the counters and a war-log entry. A rewarded video can
 * mark the selected unit's counter to finish now, and the next refresh completes it.
 */
package com.brivofen.gota;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.gota.dialogs.AdDialogCallBack;
import com.brivofen.gota.dialogs.DialogCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.AttackUnit;

import java.util.List;

public class AttackForcesActivity extends AppCompatActivity {

    public static final String FILTER_PRODUCTION = "filterProduction";
    public static final String ATTACK = "ATTACK";
    private List<AttackUnit> attackUnitList;
    /**
     * Number of this production building on the map, as returned by ArmyManager; it is passed to
     * the build dialog on each tap.
     */
    private int buildCapacity;
    private Handler handler;
    private LayoutInflater inflater;
    private LinearLayout itemsContainer;
    private String filterByProduction;
    private ProgressBar progressBar;
    private LinearLayout progressContainer;
    private TextView progressValue;
    private TextView building;
    /**
     * Delay between refresh ticks, both for the first run and for every later one.
     */
    private long REFRESH_MILISECONDS = 1000;

    /**
     * Row count, and also the id given to each new row; refreshData finds rows by the ids 0 to
     * unitsCounter-1.
     */
    private int unitsCounter = 0;
    private DialogCallBack dialogCallBack;

    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Set when the build dialog asks for an ad, and read in onRewarded, which runs after the
     * video.
     */
    private String lastSelectedUnitName;
    /**
     * The dialog that asked for the ad; it is dismissed once the reward is granted.
     */
    private AlertDialog dialogRef;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_attack_forces);
        getSupportActionBar().hide();

        filterByProduction = getIntent().getStringExtra(FILTER_PRODUCTION);
        inflater = LayoutInflater.from(this);

        handleFirstTimeTutorial();

        // populateItems ends with a refreshData call, so progress shows before the first timer
        // tick.
        populateItems();
        initUI();
        initListeners();
        startRefreshTimer();
        DirtyManager.updateAttackForces = true;
        initVideoAdAndLoadAd();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void loadRewardedVideoAd() {
        // Called once at setup, again after each video closes and again after each failed load, so
        // a video stays loading for the next finish-now request.
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }

    private void initVideoAdAndLoadAd() {

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY , "Finish Now - Video Reward" );
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Begin");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            }

            @Override
            public void onRewardedVideoStarted() {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY , "Finish Now - Video Reward" );
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Rewarded");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            }

            @Override
            public void onRewardedVideoAdClosed() {
                loadRewardedVideoAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The guards cover a reward that arrives with no unit selected, or after the
                // unit's counter has already been removed.
                if (lastSelectedUnitName != null){
                    BuildCounter counter = CountersManager.buildCounters.get(lastSelectedUnitName);
                    // Only sets a flag; the next refreshData tick sees isFinishNow and calls
                    // finishBuilding.
                    if (counter != null)
                        counter.setFinishNow(true);
                }

                if (dialogRef != null)
                    dialogRef.dismiss();

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY , "Video Reward" );
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Finish Now - Rewarded");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                loadRewardedVideoAd();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        loadRewardedVideoAd();
    }

    private void initUI() {
        TextView textView = (TextView) findViewById(R.id.ivProductionName);

        Typeface tf = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        textView.setTypeface(tf);

        // Read after populateItems, which is fine because the click listeners read this field only
        // when a row is tapped.
        buildCapacity = ArmyManager.getMapItemAmountByName(filterByProduction, true);

        ((ImageView) findViewById(R.id.ivThumbnail)).setImageResource(ImageUtils.getImageByName(filterByProduction));
        TextView tvProductionNameValue = ((TextView) findViewById(R.id.ivProductionName));
        tvProductionNameValue.setText(filterByProduction.toUpperCase());
        tvProductionNameValue.setShadowLayer(7, 0, 0,Color.BLACK);
    }

    private void populateItems() {
        unitsCounter = 0;
        itemsContainer = (LinearLayout) findViewById(R.id.itemsContainer);
        for (AttackUnit item : ArmyManager.getProductionAttackUnits(filterByProduction)) {
            // Each row is inflated with no parent and is added to itemsContainer at the end of the
            // loop.
            View itemContent = inflater.inflate(R.layout.attack_force_item_content, null);
            // The id equals the row's index, which is the lookup key refreshData uses.
            itemContent.setId(unitsCounter);
            unitsCounter++;
            ImageView imageView = (ImageView) itemContent.findViewById(R.id.imageView);
            Glide.with(this).load(item.getImage()).into(imageView);

            ImageView infoIcon = (ImageView) itemContent.findViewById(R.id.infoIcon);
            infoIcon.setTag(item);
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.openAttackUnitInfo(inflater, AttackForcesActivity.this, (AttackUnit)v.getTag());
                }
            });

            // A result of "TRUE" means the unit can be built; any other string is shown as the
            // reason. A unit whose build is disabled always shows the fixed text instead.
            String unitsEnabled = ArmyManager.isAttackUnitEnabled(item);
            if (item.getUnitsBuildDisabled())
                unitsEnabled = "Available from Defense";

            View enabledContainer = itemContent.findViewById(R.id.enabledContainer);
            TextView disabledMessage = (TextView) itemContent.findViewById(R.id.disabledMessage);
            // The enabledContainer overlay and the message appear only when the unit is not
            // enabled.
            if (unitsEnabled.equals("TRUE")){
                enabledContainer.setVisibility(View.INVISIBLE);
                disabledMessage.setVisibility(View.INVISIBLE);
            }else{
                enabledContainer.setVisibility(View.VISIBLE);
                disabledMessage.setVisibility(View.VISIBLE);
                disabledMessage.setText(unitsEnabled);
            }

            String tvValue = String.valueOf(item.getName());
            TextView tvproductionName = (TextView) itemContent.findViewById(R.id.productionName);
            tvproductionName.setText(tvValue);
            tvproductionName.setShadowLayer(7, 0, 0,Color.BLACK);

            TextView tvAmount = (TextView) itemContent.findViewById(R.id.ownedValue);
            tvAmount.setShadowLayer(7, 0, 0,Color.BLACK);
            tvAmount.setText("x" + item.getAmount());

            TextView tvResourcesCost = (TextView) itemContent.findViewById(R.id.costValue);
            tvResourcesCost.setShadowLayer(7, 0, 0,Color.BLACK);
            tvResourcesCost.setText(String.valueOf(item.getResourcesCost()));

            TextView tvPremiumCostValue = (TextView) itemContent.findViewById(R.id.costResourcesValue);
            tvPremiumCostValue.setShadowLayer(7, 0, 0,Color.BLACK);
            tvPremiumCostValue.setText(String.valueOf(item.getBlackCoinsCost()));

            ImageView ivResources = (ImageView) itemContent.findViewById(R.id.ivResources);
            ImageView ivCrystal = (ImageView) itemContent.findViewById(R.id.ivCrystal);

            // A zero cost hides both its number and its icon, and the same applies to the crystal
            // cost below.
            if (item.getResourcesCost() == 0){
                tvResourcesCost.setVisibility(View.INVISIBLE);
                ivResources.setVisibility(View.INVISIBLE);
            }


            if (item.getBlackCoinsCost() == 0){
                tvPremiumCostValue.setVisibility(View.INVISIBLE);
                ivCrystal.setVisibility(View.INVISIBLE);
            }

            setClickListener(itemContent);
            // The tag is the AttackUnit that the click listener and refreshData read back from the
            // row.
            itemContent.setTag(item);
            itemsContainer.addView(itemContent);
        }
        refreshData();
    }

    public void refreshData() {
        for(int i = 0; i < unitsCounter; i++){
            View view = itemsContainer.findViewById(i);

            // These fields are overwritten for every row, so after the loop they hold only the
            // last row's views.
            progressBar = (ProgressBar) view.findViewById(R.id.buildProgress);
            progressValue = (TextView) view.findViewById(R.id.progressValue);
            building = (TextView) view.findViewById(R.id.building);
            progressContainer = (LinearLayout) view.findViewById(R.id.progressContainer);

            AttackUnit unit = ((AttackUnit)view.getTag());
            ((TextView) view.findViewById(R.id.ownedValue)).setText("x"+ unit.getAmount());
            // Only units that have a counter under their name show progress; every other row hides
            // its progress container.
            if (CountersManager.buildCounters != null && CountersManager.buildCounters.containsKey(unit.getName())) {
                BuildCounter counter = CountersManager.buildCounters.get(unit.getName());
                long startTime = counter.getStartTime();
                long endOfBuilding = startTime + counter.getUnit().getBuildTime();
                // For example, with a build time of 60000 ms and 45000 ms gone, this passes
                // elapsed 45000 and total 60000.
                int percentage = MathUtils.getPercentage(System.currentTimeMillis() - startTime, endOfBuilding - startTime);
                progressContainer.setVisibility(View.VISIBLE);
                // Remaining time is total minus elapsed, which is 15000 ms in the same example.
                progressValue.setText(DateUtils.getCountDownString((endOfBuilding - startTime) - (System.currentTimeMillis() - startTime)));
                progressBar.setProgress(percentage);
                building.setText("Building (" + counter.getBuildAmount() + ")");
                // A build completes when time runs out, when a rewarded video marked it
                // finish-now, or at any time while TutorialManager.isFirstTime is set.
                if (percentage >= 100 || counter.isFinishNow() || TutorialManager.isFirstTime) {
                    // finishBuilding deletes the counter, so the next tick finds no key and cannot
                    // add the units a second time.
                    finishBuilding(progressContainer, unit, counter);
                }
            }else{
                progressContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void finishBuilding(LinearLayout progressContainer, AttackUnit unit, BuildCounter counter) {
        // The health update receives the unit while its amount is still the old value, because the
        // amount is raised on the next line.
        ArmyManager.applyHealthWithNewUnits(unit, counter.getBuildAmount());
        unit.setAmount(unit.getAmount() + counter.getBuildAmount());
        ArmyManager.saveArmyOnLocal(this);
        progressContainer.setVisibility(View.INVISIBLE);
        // The counter is removed from the shared map and the map is saved, so the build does not
        // come back on restart.
        CountersManager.deleteBuildCounter(counter);
        CountersManager.saveCountersOnLocal(this);
        WarLogManager.addLog(new LogItem((counter.getBuildAmount() + " " + counter.getUnit().getName()), getResources().getString(R.string.attack_force_ready), System.currentTimeMillis(), unit.getImage()), this);
    }

    private void setClickListener(View itemContent) {
        itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttackUnit unit = ((AttackUnit)v.getTag());
                String unitsEnabled = ArmyManager.isAttackUnitEnabled(unit);

                // Only units that are both enabled and buildable open the dialog; a tap on any
                // other row does nothing.
                if (unitsEnabled == "TRUE" && !unit.getUnitsBuildDisabled()){
                    // The dialog callback is made once and then reused by every later tap.
                    if (dialogCallBack == null) {
                        dialogCallBack = new DialogCallBack() {
                            @Override
                            public void refresh() {
                                // Sets the shared update flag and redraws the power, gold and
                                // crystal bars after a build is started.
                                DirtyManager.updateAttackForces = true;
                                updateBars();
                            }

                            @Override
                            public void redirect() {
                                // Redirect leaves this screen the same way the back button does.
                                onBackPressed();
                            }
                        };
                    }

                    // A new ad callback is made on each tap; it records the unit name and dialog
                    // that onRewarded uses.
                    AdDialogCallBack adDialogCallBack = new AdDialogCallBack() {
                        @Override
                        public void onShowAd(String unitName, AlertDialog dialog) {
                            lastSelectedUnitName = unitName;
                            dialogRef = dialog;
                            // If no video has loaded yet, only a toast is shown, but the unit name
                            // and dialog stay recorded.
                            if (mRewardedVideoAd.isLoaded()) {
                                mRewardedVideoAd.show();
                            }else{
                                Toast.makeText(AttackForcesActivity.this, "Ad is not loaded yet. Please try again...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };

                    DialogManager.openDialog(inflater, AttackForcesActivity.this, unit.getName(), unit, ATTACK, buildCapacity, filterByProduction, dialogCallBack, adDialogCallBack);
                }
            }
        });
    }

    private void initListeners(){
        ImageView btnFeedGold = findViewById(R.id.inAppGoldBtn);
        btnFeedGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the category in a shared static field, then opens InAppActivity; the
                // dark-resource button below does the same with "DARK".
                ArmyManager.lastInAppCategory = "GOLD";
                Intent intent = new Intent(AttackForcesActivity.this, InAppActivity.class);
                startActivity(intent);

            }
        });

        ImageView btnFeedResource = findViewById(R.id.inAppDarkResourceBtn);
        btnFeedResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArmyManager.lastInAppCategory = "DARK";
                Intent intent = new Intent(AttackForcesActivity.this, InAppActivity.class);
                startActivity(intent);
            }
        });

        Button backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }




    @Override
    public void onResume() {
        super.onResume();
        // The bars are redrawn each time the screen returns, for example after the in-app purchase
        // screen.
        updateBars();

    }

    private void updateBars() {
        // Any exception is logged and swallowed, so the bars after the failing one stay as they
        // were.
        try {
            // Nothing is drawn until the army has been loaded.
            if (ArmyManager.army != null) {

                updatePower();
                updateResources();
                updateCrystals();
            }
        } catch (Exception e) {
            Log.e("ATTACK_FORCES", "updating the bars failed", e);
        }
    }

    private void updateCrystals() {
        ProgressBar blackCoinsProgress = ((ProgressBar) findViewById(R.id.blackCoinsProgress));
        // The crystal bar is always reset to zero out of 100; only the text shows the crystal
        // count.
        blackCoinsProgress.setMax(100);
        blackCoinsProgress.setProgress(0);
        ((TextView) findViewById(R.id.blackCoinsValue)).setText(String.valueOf(ArmyManager.army.getBlackCoins()));
    }

    private void updatePower() {
        // Power is recalculated first, so the text and the bar show the new value.
        ArmyManager.updatePower(this);
        TextView powerProgressValue =((TextView)findViewById(R.id.powerValue));
        String powerMessage = ArmyManager.getPowerMessage();
        powerProgressValue.setText(String.valueOf(ArmyManager.army.getPower()) + "% (" + powerMessage +")");
        ProgressBar powerProgress = ((ProgressBar) findViewById(R.id.powerProgress));
        powerProgress.setMax(100);
        powerProgress.setProgress((int)ArmyManager.army.getPower());
    }

    private void updateResources() {
        ((TextView)findViewById(R.id.maxResources)).setText("Gold Max: " + ArmyManager.getMaxResourcesAllowed());
        // Each mine yields 5 gold per 450000 ms period
        long resourcePeriods = Math.round((System.currentTimeMillis() - CountersManager.resourcesCounter) / ArmyManager.PRODUCTION_CYCLE_MS);
        // Gold is added only once at least one whole period has passed; otherwise the stored
        // counter is left unchanged.
        if (resourcePeriods > 0) {
            // The payout is the per-cycle amount times the number of whole periods times the
            // number of Resource Mines on the map.
            long amountOfResourcesToGenerate = (ArmyManager.RESOURCES_PER_CYCLE * resourcePeriods) * ArmyManager.getMapItemAmountByName("Resource Mine", true);
            // Gold is capped at the maximum allowed, so any amount over the cap is dropped.
            if ((ArmyManager.army.getResources() + amountOfResourcesToGenerate) > ArmyManager.getMaxResourcesAllowed()){
                ArmyManager.army.setResources(ArmyManager.getMaxResourcesAllowed());
            }else{
                ArmyManager.army.setResources(ArmyManager.army.getResources() + amountOfResourcesToGenerate);
            }

            // The army is saved before the counter moves, so a crash between the two calls pays
            // the gold again rather than losing it.
            ArmyManager.saveArmyOnLocal(this);
            // The counter moves to the end of the last whole period, so time after that period
            // is carried over.
            CountersManager.saveResourcesCounterOnLocal(this, CountersManager.resourcesCounter + resourcePeriods * ArmyManager.PRODUCTION_CYCLE_MS);
        }

        TextView resourcesProgressValue =((TextView)findViewById(R.id.resourcesValue));
        resourcesProgressValue.setText(String.valueOf(ArmyManager.army.getResources()));
        // The main bar shows current gold as a share of the maximum allowed.
        int resourcesProgressPercentage = MathUtils.getPercentage(ArmyManager.army.getResources(), ArmyManager.getMaxResourcesAllowed());
        ProgressBar resourcesProgress = ((ProgressBar) findViewById(R.id.resorcesProgress));
        resourcesProgress.setMax(100);
        resourcesProgress.setProgress(resourcesProgressPercentage);
        long endOfInterval = CountersManager.resourcesCounter + ArmyManager.PRODUCTION_CYCLE_MS;
        // The secondary bar shows how far the current period has run. For a period P with P/2
        // gone, it passes elapsed P/2 and total P.
        resourcesProgress.setSecondaryProgress(MathUtils.getPercentage(System.currentTimeMillis() - CountersManager.resourcesCounter, endOfInterval - CountersManager.resourcesCounter));
    }


    /**
     * The guard stops a second call from starting a second, parallel loop.
     */
    public void startRefreshTimer(){
        if (handler != null)
            return;

        handler = new Handler();
        handler.postDelayed(refreshRunner, REFRESH_MILISECONDS);
    }

    /**
     * Each run redraws every row and then schedules itself again, so the loop goes on until its
     * callbacks are removed.
     */
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            refreshData();
            handler.postDelayed(this, REFRESH_MILISECONDS);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending callback stops the loop from touching this activity's views after
        // it is destroyed.
        handler.removeCallbacks(refreshRunner);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void handleFirstTimeTutorial(){
        tutorialContainer =  (FrameLayout)findViewById(R.id.tutorialContainer);
        TextView tutorialText = (TextView)findViewById(R.id.tutorialText);
        // The tutorial overlay appears only while the ATTACK_FORCES entry is false.
        if (TutorialManager.tutorialMap.get("ATTACK_FORCES")){
            tutorialContainer.setVisibility(View.GONE);
        }else{
            tutorialContainer.setVisibility(View.VISIBLE);
            tutorialText.setText("In order to attack your rivals build attack forces!");

            ((TextView)findViewById(R.id.nextTutorial)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps 1 and 2 change the text, and the third tap ends the tutorial, the same
                    // as Skip.
                    tutorialStep++;
                    if (tutorialStep == 1){
                        tutorialText.setText("If your attacks will fail,\nsome of your attack units will be destroyed!");
                    }

                    if (tutorialStep == 2){
                        tutorialText.setText("If your attacks will be success,\nyou will gain gold and gain more xp!");
                    }
                    if (tutorialStep == 3){
                        finishTutorial();
                    }
                }
            });

            ((TextView)findViewById(R.id.skipTutorial)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishTutorial();
                }
            });
        }
    }

    private void finishTutorial() {
        tutorialContainer.setVisibility(View.GONE);
        // The entry is marked done and saved, so the tutorial is not shown again.
        TutorialManager.tutorialMap.put("ATTACK_FORCES", true);
        TutorialManager.saveOnLocal(AttackForcesActivity.this);
    }

    /**
     * Assigned in handleFirstTimeTutorial, which onCreate calls before any tap can reach
     * finishTutorial.
     */
    FrameLayout tutorialContainer;
    int tutorialStep = 0;
}
