/*
 * Shows the production units for the player's current level, lets the player open the build dialog
 * for a unit, and keeps the power, gold and black-coin bars current. onCreate builds one row per
 * unit from ArmyManager, then sets up the first-visit tutorial overlay, the title font, the
 * buttons and the onboarding blink hints. onResume recomputes the bars each time the screen comes
 * back. Onboarding progress lives in the static TutorialManager.onBoardingStep: refreshTutorial
 * moves it from 8 to 9, and the build dialog's redirect moves it from 5 to 6 and from 9 to 10.
 * Gold earned over time is settled here against CountersManager.resourcesCounter, which is moved
 * forward in whole production cycles.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivofen.gota.dialogs.DialogCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.server.ProductionUnit;

import java.util.Date;
import java.util.List;

public class ProductionActivity extends AppCompatActivity {
    private static final String SCREEN_NAME = "Production";
    /**
     * Used both as the key for this screen's entry in TutorialManager.tutorialMap and as the kind
     * value passed to DialogManager.openDialog.
     */
    public static final String PRODUCTION = "PRODUCTION";
    /**
     * Counts clicks on the overlay's next button; the fourth click ends the tutorial.
     */
    int tutorialStep = 0;
    FrameLayout tutorialContainer;
    private LayoutInflater inflater;
    /**
     * Created on the first click of a unit row and reused for every later dialog opened from this
     * screen.
     */
    private DialogCallBack dialogCallBack;

    private Animation step1Animation;
    private Animation step2Animation;
    private View ivItem1Container;
    private View ivItem2Container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_production);
        getSupportActionBar().hide();
        // The inflater must be set before populateItems, which inflates every row with it; it is
        // also handed to DialogManager when a unit is clicked.
        inflater = LayoutInflater.from(this);

        populateItems();
        handleFirstTimeTutorial();
        initUI();
        initListeners();
        refreshTutorial();
    }

    private void initUI() {
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        Typeface gotham = Typeface.createFromAsset(getAssets(),"GothamBlack.otf");
        tvTitle.setTypeface(gotham);
    }


    private void initListeners() {
        ImageView btnBuyGold = (ImageView) findViewById(R.id.inAppGoldBtn);
        btnBuyGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the chosen shop category in the shared static before InAppActivity
                // starts; the dark-resource button records "DARK" instead.
                ArmyManager.lastInAppCategory = "GOLD";
                Intent intent = new Intent(ProductionActivity.this, InAppActivity.class);
                startActivity(intent);
            }
        });

        ImageView btnBuyDarkResource = (ImageView) findViewById(R.id.inAppDarkResourceBtn);
        btnBuyDarkResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArmyManager.lastInAppCategory = "DARK";
                Intent intent = new Intent(ProductionActivity.this, InAppActivity.class);
                startActivity(intent);
            }
        });

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void populateItems() {
        LinearLayout itemsContainer = (LinearLayout) findViewById(R.id.itemsContainer);

        List<ProductionUnit> productionUnits = ArmyManager.getCurrentLevelProductionUnits();
        for (ProductionUnit productionUnit : productionUnits) {
            View productionUnitView = inflater.inflate(R.layout.production_item_content, null);

            ImageView imageView = (ImageView) productionUnitView.findViewById(R.id.imageView);
            // The image value is passed as an Integer, which Glide treats as a drawable resource
            // id.
            Glide.with(this).load(Integer.valueOf(productionUnit.getImage())).into(imageView);

            // The result is "TRUE" when the unit can be built; any other string is the reason,
            // shown in the row's disabled message over the row.
            String isEnabled = ArmyManager.isProductionUnitEnabled(productionUnit);
            View enabledContainer = productionUnitView.findViewById(R.id.enabledContainer);
            TextView disabledMessage =(TextView)productionUnitView.findViewById(R.id.disabledMessage);
            if (isEnabled.equals("TRUE")){
                enabledContainer.setVisibility(View.INVISIBLE);
                disabledMessage.setVisibility(View.INVISIBLE);
            }else{
                enabledContainer.setVisibility(View.VISIBLE);
                disabledMessage.setVisibility(View.VISIBLE);
                disabledMessage.setText(isEnabled);
            }

            String productionName = String.valueOf(productionUnit.getName());
            TextView productionNameTV = (TextView) productionUnitView.findViewById(R.id.productionName);
            productionNameTV.setText(productionName);
            productionNameTV.setShadowLayer(7, 0, 0, Color.BLACK);

            TextView ownedValue = (TextView) productionUnitView.findViewById(R.id.ownedValue);
            ownedValue.setShadowLayer(7, 0, 0, Color.BLACK);

            TextView consumesValue = (TextView) productionUnitView.findViewById(R.id.consumesValue);
            consumesValue.setText(String.valueOf(productionUnit.getPower()) + "kw");

            // Resource Mine shows the count against its cap, e.g. "2/5"; every other unit shows
            // only the count, e.g. "x3". Both counts use getMapItemAmountByName with false.
            if (productionName.equals("Resource Mine")){
                ownedValue.setText(String.valueOf(ArmyManager.getMapItemAmountByName("Resource Mine", false) + "/" + ArmyManager.getMaxResourcesMines()));
                long now = System.currentTimeMillis();
                long next = CountersManager.resourcesCounter + ArmyManager.PRODUCTION_CYCLE_MS;
                MathUtils.getPercentage(now - CountersManager.resourcesCounter, next - CountersManager.resourcesCounter);
            }else {
                ownedValue.setText("x" + String.valueOf(ArmyManager.getMapItemAmountByName(productionUnit.getName(), false)));
            }
            TextView costValue = (TextView) productionUnitView.findViewById(R.id.costValue);
            costValue.setShadowLayer(7, 0, 0, Color.BLACK);
            costValue.setText(String.valueOf(productionUnit.getResourcesCost()));

            // The unit is kept as the row's tag so the click listener can read it back from the
            // clicked view.
            setClickListener(productionUnitView);
            productionUnitView.setTag(productionUnit);

            itemsContainer.addView(productionUnitView);
        }
    }

    private void setClickListener(final View productionUnitView) {
        productionUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ProductionUnit unit = (ProductionUnit) view.getTag();

                // Re-checked at click time, so a unit that became unbuildable after the list was
                // built does not open the dialog.
                String isEnabled = ArmyManager.isProductionUnitEnabled(unit);
                if (isEnabled != "TRUE"){
                    return;
                }

                if (dialogCallBack == null){
                    dialogCallBack = new DialogCallBack() {
                        @Override
                        public void redirect() {
                            // Steps 5 and 9 are the two onboarding points completed by building
                            // here; each is logged as an ActionLog before the step moves on. Step
                            // 9 is reached through refreshTutorial's move from 8.
                            if (TutorialManager.onBoardingStep == 5) {
                                ActionLog log = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "5");
                                ActionsLogManager.addActionLog(log, ProductionActivity.this);

                                TutorialManager.onBoardingStep = 6;
                            }
                            if (TutorialManager.onBoardingStep == 9) {
                                ActionLog log = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "9");
                                ActionsLogManager.addActionLog(log, ProductionActivity.this);

                                TutorialManager.onBoardingStep = 10;
                            }
                            // Whatever the step, a redirect leaves this screen.
                            onBackPressed();
                        }

                        @Override
                        public void refresh() {

                        }
                    };
                }
                // Passes the unit, its name, the PRODUCTION kind and the shared callback, so a
                // redirect from the dialog runs the step handling above.
                DialogManager.openDialog(inflater, ProductionActivity.this, unit.getName(), unit, PRODUCTION, 5, null, dialogCallBack, null);
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void refreshTutorial() {
        // Both hints start hidden, so at most the one matching the current onboarding step is
        // shown.
        ivItem1Container = findViewById(R.id.ivItem1Container);
        ivItem1Container.setVisibility(View.GONE);
        ivItem2Container = findViewById(R.id.ivItem2Container);
        ivItem2Container.setVisibility(View.GONE);

        // Hints appear only while the HOME_BASE tutorial is still unfinished.
        if (!TutorialManager.tutorialMap.get("HOME_BASE") ){
            if (TutorialManager.onBoardingStep == 5) {
                ivItem1Container.setVisibility(View.VISIBLE);
                step1Animation = AnimationTool.blink(ivItem1Container, 500, 100);
            }

            if (TutorialManager.onBoardingStep == 8) {
                ivItem2Container.setVisibility(View.VISIBLE);
                step2Animation = AnimationTool.blink(ivItem2Container, 500, 100);

                // Moving to 9 here means the next completed build dialog logs step 9 and advances
                // to 10.
                TutorialManager.onBoardingStep = 9;
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Bars are recomputed on every resume, so they reflect purchases made in InAppActivity or
        // resources spent elsewhere.
        updateBars();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    private void handleFirstTimeTutorial(){
        tutorialContainer = (FrameLayout)findViewById(R.id.tutorialContainer);
        final TextView tutorialText = (TextView)findViewById(R.id.tutorialText);
        Boolean tutorialDone = TutorialManager.tutorialMap.get(PRODUCTION);
        // When this screen's tutorial is already done, the overlay is hidden and no tutorial
        // listeners are attached.
        if (tutorialDone == true){
            tutorialContainer.setVisibility(View.GONE);
            return;
        }

        tutorialContainer.setVisibility(View.VISIBLE);
        tutorialText.setText("Build power plants to gain more power.\nIf the power is out all your production will be halted\nClick on the power plants item and locate on map.");

        TextView nextTutorial = (TextView)findViewById(R.id.nextTutorial);
        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks one to three each replace the text; e.g. the third click shows the
                // capacity tip, and the fourth calls finishTutorial.
                tutorialStep += 1;

                if (tutorialStep == 1){
                    tutorialText.setText("Build resource mines to mine gold.\n Each resource mine generates gold every 5 minutes\nClick on the resource mines item and locate on map.");
                }

                if (tutorialStep == 2){
                    tutorialText.setText("Other production buildings like: barracks opens new attack forces.");
                }

                if (tutorialStep == 3){
                    tutorialText.setText("You can build more production units from the same type to get more build capacity.");
                }

                if (tutorialStep == 4){
                    finishTutorial();
                }
            }
        });

        TextView skipTutorial = (TextView)findViewById(R.id.skipTutorial);
        skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip ends the tutorial at any step.
                finishTutorial();
            }
        });
    }

    private void finishTutorial() {
        tutorialContainer.setVisibility(View.GONE);
        // The done flag is saved so the overlay stays hidden on later visits.
        TutorialManager.tutorialMap.put(PRODUCTION, true);
        TutorialManager.saveOnLocal(ProductionActivity.this);
    }

    private void updateBars() {
        try{
            // Nothing is updated while there is no army; an exception from any of the three
            // updates stops the ones after it and is discarded.
            if (ArmyManager.army != null){
                updatePower();
                updateResources();
                updateCrystals();
            }
        }catch(Exception e){

        }
    }

    private void updateCrystals() {
        ProgressBar blackCoinsProgress = (ProgressBar)findViewById(R.id.blackCoinsProgress);
        // The bar stays at 0 of 100; only the number shows the black-coin amount.
        blackCoinsProgress.setMax(100);
        blackCoinsProgress.setProgress(0);
        long blackCoins = ArmyManager.army.getBlackCoins();
        ((TextView)findViewById(R.id.blackCoinsValue)).setText(String.valueOf(blackCoins));
    }

    private void updatePower() {
        // Power is recalculated first so the value and message read below are current.
        ArmyManager.updatePower(this);
        TextView powerValue = (TextView)findViewById(R.id.powerValue);
        String powerMessage = ArmyManager.getPowerMessage();
        powerValue.setText(String.valueOf(ArmyManager.army.getPower()) + "% (" + powerMessage + ")" );

        ProgressBar powerProgress = (ProgressBar)findViewById(R.id.powerProgress);
        powerProgress.setMax(100);
        // The power value is used directly as a percentage of a 100-wide bar.
        powerProgress.setProgress((int)ArmyManager.army.getPower());
    }

    private void updateResources(){
        ((TextView)findViewById(R.id.maxResources)).setText("GOLD MAX: " + String.valueOf(ArmyManager.getMaxResourcesAllowed()));
        // Number of production cycles that have passed since the stored counter.
        double elapsedRounds = (System.currentTimeMillis() - CountersManager.resourcesCounter) / ArmyManager.PRODUCTION_CYCLE_MS;
        long elapsedRoundsLong = Math.round(elapsedRounds);
        if (elapsedRoundsLong > 0){
            // Each elapsed cycle pays RESOURCES_PER_CYCLE per mine; e.g. 2 cycles with 3 mines add
            // 6 × RESOURCES_PER_CYCLE. Mines are counted here with the true flag, unlike the row
            // display.
            long increase = elapsedRoundsLong * ArmyManager.RESOURCES_PER_CYCLE * ArmyManager.getMapItemAmountByName("Resource Mine", true);
            // Gold is capped at getMaxResourcesAllowed instead of going past it.
            if (ArmyManager.army.getResources() + increase > ArmyManager.getMaxResourcesAllowed()){
                ArmyManager.army.setResources(ArmyManager.getMaxResourcesAllowed());
            }else{
                ArmyManager.army.setResources(ArmyManager.army.getResources() + increase);
            }
            // The army is saved before the counter is moved.
            ArmyManager.saveArmyOnLocal(this);
            // The counter moves to the end of the last whole round, so time short of a full round
            // is carried over.
            CountersManager.saveResourcesCounterOnLocal(this, CountersManager.resourcesCounter + elapsedRoundsLong * ArmyManager.PRODUCTION_CYCLE_MS);
        }
        long resources = ArmyManager.army.getResources();

        ((TextView)findViewById(R.id.resourcesValue)).setText(String.valueOf(resources));

        // The primary bar shows gold as a share of the allowed maximum.
        int resorcesPercentage = MathUtils.getPercentage(ArmyManager.army.getResources(), ArmyManager.getMaxResourcesAllowed());
        ProgressBar resorcesProgress = (ProgressBar)findViewById(R.id.resorcesProgress);
        resorcesProgress.setMax(100);
        resorcesProgress.setProgress(resorcesPercentage);

        long now = System.currentTimeMillis();
        long next = CountersManager.resourcesCounter + ArmyManager.PRODUCTION_CYCLE_MS;
        // The secondary bar shows how far the current cycle has run, measured from the counter to
        // one cycle past it.
        int percentage = MathUtils.getPercentage(now - CountersManager.resourcesCounter, next - CountersManager.resourcesCounter);
        resorcesProgress.setSecondaryProgress(percentage);

    }
}
