/*
 * A screen that lists every defence unit in ArmyManager.army as a row with its image, name, owned
 * count, power use and cost; tapping an enabled row opens a dialog through DialogManager. It also
 * shows a one-time intro overlay keyed by "DEFENCE" in TutorialManager.tutorialMap. During
 * onboarding step 13 it shows a blinking pointer, and the dialog's redirect logs the step and
 * advances it. Each time the screen resumes it recomputes the power, gold and crystal bars from
 * the static ArmyManager and CountersManager state, crediting gold earned by mines since the last
 * counter save.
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
import com.brivofen.gota.vo.server.DefenceUnit;

import java.util.Date;
import java.util.List;

public class DefenseActivity extends AppCompatActivity {
	private static final String SCREEN_NAME = "Defence";
	private LayoutInflater inflater;
	/**
	 * Passed to DialogManager.openDialog so the dialog knows it was opened from the defence list.
	 */
	public static final String DEFENCE = "DEFENCE";
	/**
	 * Created on the first row click and reused for every later click.
	 */
	private DialogCallBack dialogCallBack;
	FrameLayout tutorialContainer;
    /**
     * Counts taps on the tutorial's next button; the first tap already finishes the tutorial.
     */
    int tutorialStep = 0;
    private View ivItem1Container;
    private Animation step1Animation;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_defense);
		getSupportActionBar().hide();
		inflater = LayoutInflater.from(this);

		// Rows are appended without clearing the container, so this runs once per creation;
		// calling it again would duplicate every row.
		populateItems();
        handleFirstTimeTutorial();
		initUI();
		initListeners();
        refreshTutorial();
	}

    private void initUI(){
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        Typeface gotham = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        tvTitle.setTypeface(gotham);
    }

	private void initListeners() {
        ImageView inAppGoldBtn = (ImageView) findViewById(R.id.inAppGoldBtn);
        inAppGoldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArmyManager.lastInAppCategory = "GOLD";
                Intent i = new Intent(DefenseActivity.this, InAppActivity.class);
                startActivity(i);
            }
        });

        ImageView inAppDarkResourceBtn = (ImageView) findViewById(R.id.inAppDarkResourceBtn);
        inAppDarkResourceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArmyManager.lastInAppCategory = "DARK";
                Intent i = new Intent(DefenseActivity.this, InAppActivity.class);
                startActivity(i);
            }
        });

		Button back = (Button) findViewById(R.id.btnBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void populateItems() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.itemsContainer);

		List<DefenceUnit> defenceUnits = ArmyManager.army
				.getDefenceUnits();
		// Each inflated row is tagged with its unit, so the single listener set in
		// setClickListener can tell which unit was tapped.
		for (DefenceUnit defenceUnit : defenceUnits) {
			View v = inflater.inflate(R.layout.defense_item_content, null);
            ImageView image = (ImageView) v.findViewById(R.id.imageView);
            Glide.with(this).load(defenceUnit.getImage()).into(image);

            // The result is either "TRUE" or a text that is shown as the reason the unit is
            // unavailable.
            String isEnabled = ArmyManager.isDefenceUnitEnabled(defenceUnit);
            View enabledContainer = v.findViewById(R.id.enabledContainer);
            TextView disabledMessage = (TextView) v.findViewById(R.id.disabledMessage);
            if (isEnabled.equals("TRUE")) {
                // Enabled units hide both the overlay and the message, so the row looks normal.
                enabledContainer.setVisibility(View.INVISIBLE);
                disabledMessage.setVisibility(View.INVISIBLE);
            } else {
                enabledContainer.setVisibility(View.VISIBLE);
                disabledMessage.setVisibility(View.VISIBLE);
                disabledMessage.setText(isEnabled);
            }

            String name = String.valueOf(defenceUnit.getName());
            TextView tvDefenseName = (TextView) v.findViewById(R.id.defenseName);
            tvDefenseName.setShadowLayer(7, 0, 0, Color.BLACK);
			tvDefenseName
					.setText(name);

            TextView tvOwnedValue = (TextView) v.findViewById(R.id.ownedValue);
            tvOwnedValue.setShadowLayer(7, 0, 0, Color.BLACK);
			// The owned count is looked up by unit name, so units sharing a name share a count.
			tvOwnedValue.setText("x" + ArmyManager.getMapItemAmountByName(defenceUnit.getName(), false));

			TextView tvConsumesValue = (TextView) v
					.findViewById(R.id.consumesValue);
			tvConsumesValue.setText(defenceUnit.getPower() + "kw");

            TextView tvCostValue = (TextView) v.findViewById(R.id.costValue);
            tvCostValue.setShadowLayer(7, 0, 0, Color.BLACK);
			tvCostValue.setText(defenceUnit.getResourcesCost()+"");
			setClickListener(v);
			v.setTag(defenceUnit);
			layout.addView(v);
		}
	}

	private void setClickListener(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag set in populateItems is the only link from the tapped view back to its
				// unit.
				DefenceUnit item = (DefenceUnit) v.getTag();
                if(ArmyManager.isDefenceUnitEnabled(item) != "TRUE")
                    return;
				if (dialogCallBack == null) {
					dialogCallBack = new DialogCallBack() {

						@Override
						public void redirect() {
                            // Only at onboarding step 13 does closing the dialog log the tutorial
                            // action and move onboarding to step 14; in every case the screen then
                            // closes.
                            if(TutorialManager.onBoardingStep == 13) {
                                ActionLog action = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "13");
                                ActionsLogManager.addActionLog(action, DefenseActivity.this);
                                TutorialManager.onBoardingStep++;
                            }
                            onBackPressed();
						}

                        @Override
                        public void refresh() {

                        }
                    };
				}
				DialogManager.openDialog(inflater, DefenseActivity.this,
						item.getName(), item, DEFENCE,
						5, null, dialogCallBack,null);
			}
		});
	}

    /**
     * The pointer is hidden by default and made visible with a blink only at onboarding step 13
     * while the "HOME_BASE" tutorial is unfinished. The map value is unboxed, so the map must hold
     * that key or a NullPointerException is thrown.
     */
    private void refreshTutorial() {
        ivItem1Container = findViewById(R.id.ivItem1Container);
        ivItem1Container.setVisibility(View.GONE);

        if (!TutorialManager.tutorialMap.get("HOME_BASE")){
            switch(TutorialManager.onBoardingStep){
                case 13:
                    ivItem1Container.setVisibility(View.VISIBLE);
                    step1Animation = AnimationTool.blink(ivItem1Container, 500, 100);
                    break;
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Bars are refreshed on every return to the foreground, for example after the purchase
		// screen opened by the gold or dark buttons.
		updateBars();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

    private void handleFirstTimeTutorial(){
        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        TextView tutorialText = (TextView) findViewById(R.id.tutorialText);

        // Like "HOME_BASE" above, the "DEFENCE" key must be present, or unboxing throws.
        if(TutorialManager.tutorialMap.get("DEFENCE")){
            tutorialContainer.setVisibility(View.GONE);
        } else {
            tutorialContainer.setVisibility(View.VISIBLE);
            tutorialText.setText("Defense units helps you to avoid attacks and defend your base, \n" +
                    "Locate them wisely on the map.");

            TextView nextTutorial = (TextView) findViewById(R.id.nextTutorial);
            nextTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialStep++;
                    if (tutorialStep == 1)
                        finishTutorial();
                }
            });
            TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
            skipTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishTutorial();
                }
            });
        }
    }

    /**
     * Saving the flag locally keeps the overlay hidden on later visits.
     */
    private void finishTutorial(){
        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.tutorialMap.put("DEFENCE", true);
        TutorialManager.saveOnLocal(this);
    }

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	private void updateBars() {
        // Any exception is swallowed, so a failure in one update leaves that bar and the later
        // bars unchanged.
        try {
            if(ArmyManager.army != null){
                updatePower();
                updateResources();
                updateCrystals();
            }
        } catch (Exception e){

        }
	}

	private void updateCrystals() {
        ProgressBar barCrystals = (ProgressBar) findViewById(R.id.blackCoinsProgress);
        TextView tvBlackcoinsValue = (TextView)findViewById(R.id.blackCoinsValue);

        // The crystal bar is always reset to zero; only the number beside it reflects the army's
        // black coins.
        barCrystals.setMax(100);
        barCrystals.setProgress(0);
        tvBlackcoinsValue.setText(String.valueOf(ArmyManager.army.getBlackCoins()));

	}

	private void updatePower() {
        // Power is recalculated first so the text and bar read the fresh value.
        ArmyManager.updatePower(this);
        ProgressBar barPower = (ProgressBar) findViewById(R.id.powerProgress);
        TextView tvPowerValue = (TextView)findViewById(R.id.powerValue);
        String powerMessage = ArmyManager.getPowerMessage();
        tvPowerValue.setText(ArmyManager.army.getPower() + "%" + " ("
				+ powerMessage + ")");
		barPower.setMax(100);
		// The power percentage is truncated to an int for the bar, so 73.9 shows as 73.
		barPower.setProgress((int) ArmyManager.army.getPower());
	}

    private void updateResources() {
        TextView maxResources = (TextView) findViewById(R.id.maxResources);
        maxResources.setText("Gold Max: " + ArmyManager.getMaxResourcesAllowed());

        // Each resource mine yields gold for every elapsed interval, capped at the allowed maximum
        long oldMilis = CountersManager.resourcesCounter;
        long currentTime = System.currentTimeMillis();
        long resourcesAddEvery = ArmyManager.PRODUCTION_CYCLE_MS;
        int resourcesGiftAmount = ArmyManager.RESOURCES_PER_CYCLE;

        long timeSpent = currentTime - oldMilis;
        // Both operands are long, so the division truncates before the double is made and the
        // rounding below changes nothing. With a cycle of 10000 ms and 25000 ms elapsed, the
        // quantity is 2.
        double amount = timeSpent / resourcesAddEvery;
        long quantity = Math.round(amount);
        // With less than one whole interval elapsed, nothing is added and the counter is left
        // alone, so the partial time keeps accumulating.
        if (quantity > 0) {
            // Gold per interval is multiplied by the number of resource mines, so with no mines
            // nothing is added, though the counter still advances.
            long quantityToAdd = quantity * resourcesGiftAmount * ArmyManager.getMapItemAmountByName("Resource Mine", true);
            // If the sum would pass the cap, resources are set to exactly the cap and the surplus
            // is dropped. With a cap of 1000, 950 held and 100 earned, the result is 1000.
            if (ArmyManager.army.getResources() + quantityToAdd > ArmyManager.getMaxResourcesAllowed())
                ArmyManager.army.setResources(ArmyManager.getMaxResourcesAllowed());
            else ArmyManager.army.setResources(ArmyManager.army.getResources() + quantityToAdd);

            ArmyManager.saveArmyOnLocal(this);
            // The counter moves to the end of the last whole interval, keeping the part after it.
            CountersManager.saveResourcesCounterOnLocal(this, oldMilis + quantity * resourcesAddEvery);
        }

        TextView tvResourcesValue = (TextView) findViewById(R.id.resourcesValue);
        tvResourcesValue.setText(String.valueOf(ArmyManager.army.getResources()));

        // The main bar shows resources held as a share of the cap.
        int currentPercentage = MathUtils.getPercentage(ArmyManager.army.getResources(), ArmyManager.getMaxResourcesAllowed());
        ProgressBar barResources = (ProgressBar) findViewById(R.id.resorcesProgress);
        barResources.setMax(100);
        barResources.setProgress(currentPercentage);

        // totalWaiting always equals one cycle, so the secondary bar shows how far the current
        // interval has run. With 5000 ms passed of 10000, it shows 50.
        long nextEvent = CountersManager.resourcesCounter + resourcesAddEvery;
        long passedTime = System.currentTimeMillis() - CountersManager.resourcesCounter;
        long totalWaiting = nextEvent - CountersManager.resourcesCounter;
        int currentSecondaryPercentage = MathUtils.getPercentage(passedTime, totalWaiting);
        barResources.setSecondaryProgress(currentSecondaryPercentage);
    }
}
