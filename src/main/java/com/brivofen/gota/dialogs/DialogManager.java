/*
 * Builds and shows the game's modal dialogs: building and buying units, launching attacks, level
 * and rank milestones, rewards, tutorials, promotions, and unit or structure info. Each public
 * method inflates a layout, fills it from ArmyManager, CountersManager and related stores, wires
 * the buttons, then creates and shows an AlertDialog. Button handlers change the shared army
 * state, persist it through the managers' save methods, and report back through callback
 * interfaces or by starting another activity. Static fields carry state between a method and its
 * click listeners, so each listener reads the most recently opened dialog, unit, picker and
 * flipper when it fires.
 */
package com.brivofen.gota.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ls.widgets.map.model.MapObject;
import com.brivofen.gota.AccountActivity;
import com.brivofen.gota.R;
import com.brivofen.gota.SelectArmyActivity;
import com.brivofen.gota.WarLogActivity;
import com.brivofen.gota.action.engine.MapManager;
import com.brivofen.gota.adapters.RequiredItemsAdapter;
import com.brivofen.gota.adapters.StopAttackItemsAdapter;
import com.brivofen.gota.storage.ArmyConstants;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.BattleManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.FontsManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.RewardManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.AttackDescriptor;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.DefenceUnit;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.ProductionUnit;
import com.brivofen.gota.vo.server.Unit;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DialogManager {

	/**
	 * Unit of the build dialog opened most recently; the buy handler in showBuySell reads it when
	 * clicked, not when the dialog was built.
	 */
	public static Unit currentUnit;
	/**
	 * Callback of the latest build dialog, told to refresh after a purchase or finish-now.
	 */
	public static DialogCallBack dialogCallBack;
	public static Context context;
	/**
	 * Picker from the latest buy page; the OK handler reads its value at click time.
	 */
	public static NumberPicker buildAmountNumberPicker;
	/**
	 * Latest build dialog; the finish-now, cancel and buy handlers close whatever this holds when
	 * they fire.
	 */
	public static AlertDialog dialog;
	/**
	 * Kept so the war log button can dismiss the dialog that contains it.
	 */
	public static AlertDialog attackedDialog;
	/**
	 * Flipper of the latest build or info dialog; showMessage, showBuySell and showBuildInProgress
	 * pick its page, so they must run after openDialog assigns it.
	 */
	public static ViewFlipper viewFlipper;
	/**
	 * Read from inside the reward view's click handler to close the dialog on the final tap.
	 */
	public static AlertDialog rewardDialog;
	public static AlertDialog fbAndBonusDialog;
	public static Button finishNow;
	private static Button finishNowWithMovie;
	private static AlertDialog howToPlayHQDialog;
	private static AlertDialog infoDialog;
	public static LinearLayout upgradeContainer;
	private static AlertDialog howToPlayBattleDialog;
	private static TextView tvUnitsName;
	private static TextView tvUnitDescription;
	private static FirebaseAnalytics mFirebaseAnalytics;

	
	/**
	 * Opens the build dialog for one unit. Checks run in a fixed order and the first that matches
	 * decides what is shown: no power (unless the unit is a Power Plant), unit not enabled, build
	 * already running, queue full, map limit reached, too little gold, too few crystals. If none
	 * matches, production and defence units go straight into map placement with no dialog, and any
	 * other type gets the buy page. Some branches open a separate dialog and return without
	 * showing this one.
	 */
	public static void openDialog(final LayoutInflater inflater,
			final Activity activity, String name, Unit unit, 
			final String type, final int maxCount, final String countKey,
			final DialogCallBack dialogCallBackIn, final AdDialogCallBack adDialogCallBack) {
				
		currentUnit = unit;
		context = activity.getApplicationContext();
		dialogCallBack = dialogCallBackIn;
		// The analytics instance is stored in the static field.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
		
		// Whole units the gold pays for, rounded; zero or less sends the user to the no-gold
		// dialog.
		final int maxAffordableByResources = Math.round(ArmyManager.army.getResources() / currentUnit.getResourcesCost());
		
		final int maxAffordableByBlackCoins;
		// A unit with no crystal cost gets 1, so the crystal check further down never blocks it.
		if (currentUnit.getBlackCoinsCost() != 0) {
			maxAffordableByBlackCoins = Math.round(ArmyManager.army.getBlackCoins() / currentUnit.getBlackCoinsCost());
		} else {
			maxAffordableByBlackCoins = 1;
		}
		View view = inflater.inflate(R.layout.fragment_build_dialog, null);
		LinearLayout capacityReachedContainer = (LinearLayout)view.findViewById(R.id.capacityReachedContainer);
		TextView progressValue = (TextView)view.findViewById(R.id.progressValue);
		TextView building = (TextView)view.findViewById(R.id.building);
		LinearLayout pickerContainer = (LinearLayout)view.findViewById(R.id.pickerContainer);
		LinearLayout buildInProgressContainer = (LinearLayout)view.findViewById(R.id.buildInProgressContainer);
		TextView powerValue = (TextView)view.findViewById(R.id.powerValue);
		TextView timeValue = (TextView)view.findViewById(R.id.timeValue);
		TextView defAttPower = (TextView)view.findViewById(R.id.defAttPower);
		TextView defAttPowerValue = (TextView)view.findViewById(R.id.defAttPowerValue);
		upgradeContainer = (LinearLayout)view.findViewById(R.id.upgradeContainer);
		LinearLayout dataContainer = (LinearLayout)view.findViewById(R.id.dataContainer);
		
		Typeface bold = FontsManager.getBoldFont(activity);
		
		tvUnitsName = (TextView) view.findViewById(R.id.tvUnitsName);
		tvUnitsName.setText(ArmyConstants.textMapping.get(unit.getName() + "_UNITS") );
		tvUnitDescription = (TextView) view.findViewById(R.id.tvUnitDescription);
		tvUnitDescription.setTypeface(bold);
		tvUnitDescription.setText( activity.getString(R.string.build_unit) );
		finishNow = (Button) view.findViewById(R.id.finishNow);
		// Finish-now charges FINISH_NOW_COST crystals and marks the running counter for this unit
		// as finished.
		finishNow.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (ArmyManager.army.getBlackCoins() < ArmyManager.FINISH_NOW_COST) {
					Toast.makeText(activity, activity.getString(R.string.not_enough_crystals), Toast.LENGTH_LONG).show();
					return;
				}
				
				// The counter is looked up again at click time; when none exists for the unit, the
				// dialog just closes and nothing is charged.
				BuildCounter counter = CountersManager.buildCounters.get(unit.getName());
				if (counter == null) {
					dialog.dismiss();
					return;
				}
				
				counter.setFinishNow(true);
				ArmyManager.army.setBlackCoins( ArmyManager.army.getBlackCoins() - ArmyManager.FINISH_NOW_COST);
				MediaManager.getInstance().playFx(activity, MediaManager.FX_BUY);
				// The screen refreshes before the shared dialog is dismissed.
				dialogCallBack.refresh();
				dialog.dismiss();
			}
		});
		
		finishNowWithMovie = (Button) view.findViewById(R.id.finishNowWithMovie);
		// A screen that hands in no ad callback offers no video.
		if (adDialogCallBack == null) finishNowWithMovie.setVisibility(View.GONE);
		// The button is hidden when no ad callback is given, so a click always comes with a
		// non-null callback. The callback gets the unit name and the shared dialog so it can close
		// it.
		finishNowWithMovie.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				adDialogCallBack.onShowAd(unit.getName(), dialog);
			}
		});
		
		// Power and build time are filled in for every path, including the message pages.
		setInfoBar(unit, type, powerValue, timeValue, defAttPower);
		
		viewFlipper = (ViewFlipper)view.findViewById(R.id.viewFlipper);
		ImageView thumbnail = (ImageView)view.findViewById(R.id.thumbnailImageView);
		thumbnail.setImageResource(unit.getImage());
		
		
		//Check for build in progress
		boolean buildInProgress = false;
		BuildCounter counter = null;
		// A counter stored under the unit's name means a build of that unit is running.
		if (CountersManager.buildCounters != null) {
			counter = CountersManager.buildCounters.get(unit.getName());
			if (counter != null) buildInProgress = true;
		}
		
		//Check availability and build capacity
		String canBuild = null;
		boolean countInProgressExceeded = false;
		// Each ArmyManager check returns the string "TRUE" when the unit may be built; otherwise
		// the string it returns is shown as the message title.
		if (type.equals("PRODUCTION")) {
			canBuild = ArmyManager.isProductionUnitEnabled(ArmyManager.getProductionUnitByName(name));
		} else if (type.equals("DEFENCE")) {
			canBuild = ArmyManager.isDefenceUnitEnabled(ArmyManager.getDefenceUnitByName(name));
		} else if (type.equals("ATTACK")) {
			canBuild = ArmyManager.isAttackUnitEnabled(ArmyManager.getAttackUnitByName(name));
			// The queue limit applies only to attack units. Example: maxCount 10 with 10 already
			// queued under countKey gives true and opens the capacity dialog.
			countInProgressExceeded = CountersManager.getCountInProgress(type, countKey) >= maxCount;
		}

		boolean maxAmountReached = false;
		// Map caps: Resource Mine up to getMaxResourcesMines, Dark Market exactly one.
		if (name.equals("Resource Mine")) {
			maxAmountReached = ArmyManager.getMapItemAmountByName("Resource Mine", false) >= (int)ArmyManager.getMaxResourcesMines();
		}
		if (name.equals("Dark Market")) {
			maxAmountReached = ArmyManager.getMapItemAmountByName("Dark Market", false) >= 1;
		}
		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.cancel();
			}
		} );
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		// Zero power blocks every build except the Power Plant, which is what supplies power.
		if (ArmyManager.army.getPower() == 0L && !unit.getName().equals("Power Plant")) {
			showMessage(view, builder, activity.getString(R.string.no_power_title), activity.getString(R.string.no_power_action), false, null);
		} else if (!"TRUE".equals(canBuild)) {
			showMessage(view, builder, canBuild, activity.getString(R.string.not_available_action), false, null);
		}
		else if (buildInProgress) {
			showBuildInProgress(unit, progressValue, building, buildInProgressContainer,
					counter, builder);
		}
		else if (countInProgressExceeded) {
			// Passed through showGeneralDialog's parameter order, the title string fills tvMessage
			// and the action string fills tvDescription. The build dialog itself is never shown.
			showGeneralDialog(activity, inflater, null, activity.getString(R.string.build_capacity_reached_title), activity.getString(R.string.build_capacity_reached_action), false, null);
			return;
		}
		else if (maxAmountReached) {
			showGeneralDialog(activity, inflater, null, activity.getString(R.string.max_amount_reached_title), activity.getString(R.string.max_amount_reached_action), false, null);
			return;
		}		
		else if (maxAffordableByResources <= 0) {
			showNoGoldDialog(inflater, activity, view, context.getString(R.string.insufficient_gold));
			return;
		}
		else if (maxAffordableByBlackCoins <= 0) {
			showMessage(view, builder, activity.getString(R.string.not_enough_crystals_title), activity.getString(R.string.not_enough_crystals_action), false, null);
		} else {						
			// Production and defence units are paid for when placed, not here: the callback runs
			// at once, switches the map into DEPLOY mode with this unit and an instruction text,
			// then redirects, and no dialog is shown.
			if (type.equals("PRODUCTION") || type.equals("DEFENCE")) {
				new GeneralDialogCallBack() {
					
					@Override
					public void onOk() {
						MapManager.unit = unit;
						MapManager.type = type;
						MapManager.touchState = MapManager.TouchState.DEPLOY;		
						MapManager.instructionText = activity.getString(R.string.tap_on_map_to_place_your) + " " + unit.getName().toLowerCase();
						dialogCallBackIn.redirect();
					}
					
					@Override
					public void onCancel() {
					}
				}.onOk();
				return;
			} else {
				showBuySell(type, name, view, pickerContainer, builder, maxCount, countKey, activity);
			}
		}
		// Every branch that did not return uses the same inflated view; only the flipper page and
		// the builder buttons differ.
		builder.setView(view);
		
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Power applies only to production and defence units; for other types the layout's own text
	 * stays. The null check on timeValue lets layouts without a time field share this method.
	 */
	private static void setInfoBar(Unit unit, String type, TextView powerValue,
			TextView timeValue, TextView defAttPower) {
		if (type.equals("PRODUCTION")) {
			powerValue.setText(String.valueOf( ((ProductionUnit)unit).getPower() ));
		} else if (type.equals("DEFENCE")) {
			powerValue.setText(String.valueOf( ((DefenceUnit)unit).getPower() ));
		}
		
		if (timeValue != null) timeValue.setText(DateUtils.getBuildTimeString(unit.getBuildTime()));
	}

	/**
	 * Fills the buy page (flipper child 3). The picker's ceiling is the smallest of: what the gold
	 * pays for, what the crystals pay for, the room left under the Resource Mine cap, one Sabotage
	 * Soldier in total, and the attack queue room left.
	 */
	private static void showBuySell(final String type, final String name, View view,
			LinearLayout pickerContainer, AlertDialog.Builder builder, int maxCount, String countKey,
			Context context) {
		
		boolean isAttackTroops = false;
		long maxLeftForCurrentBuild = Math.round(ArmyManager.army.getResources() / currentUnit.getResourcesCost());
		// Crystals bound the amount too, for units that cost them. Example: 5 crystals at 3 a unit
		// give 1.
		if (currentUnit.getBlackCoinsCost() != 0) {
			maxLeftForCurrentBuild = Math.min(maxLeftForCurrentBuild, ArmyManager.army.getBlackCoins() / currentUnit.getBlackCoinsCost());
		}
		
		if (name.equals("Resource Mine")) {
			long maxAllowedMines = ArmyManager.getMaxResourcesMines();					
			long currentMines = ArmyManager.getMapItemAmountByName("Resource Mine", false);
			// Example: a cap of 6 mines with 4 on the map leaves 2.
			long minesLeft = maxAllowedMines - currentMines;
			maxLeftForCurrentBuild = Math.min(maxLeftForCurrentBuild, minesLeft);
		} else if (name.equals("Sabotage Soldier")){
			// At most one Sabotage Soldier may be owned: with one owned this gives 0. It also
			// skips the queue limit below.
			maxLeftForCurrentBuild = Math.min(maxLeftForCurrentBuild, 1L - ArmyManager.getAttackUnitByName("Sabotage Soldier").getAmount());
			isAttackTroops = true;
		}

		final TextView tvBuyCost = (TextView) view.findViewById(R.id.tvBuyCost);
		buildAmountNumberPicker = (NumberPicker)view.findViewById(R.id.buildAmountNumberPicker);
		
		if (type.equals("ATTACK") && !isAttackTroops) {
			// Queue room is clamped at zero. Example: maxCount 10, 7 in progress, 5 affordable →
			// max 3.
			long left = maxCount - CountersManager.getCountInProgress(type, countKey);
			left = left < 0 ? 0 : left;
			long min = Math.min(left, maxLeftForCurrentBuild);
			buildAmountNumberPicker.setMaxValue((int)min);
		} else {
			buildAmountNumberPicker.setMaxValue((int)maxLeftForCurrentBuild);
		}
		
		tvBuyCost.setText(String.valueOf(currentUnit.getResourcesCost()));
		// The minimum of 1 keeps the smallest purchase at one unit; tvBuyCost starts at one unit's
		// price and updates as the picker moves.
		buildAmountNumberPicker.setMinValue(1);
		buildAmountNumberPicker.setWrapSelectorWheel(false);
		buildAmountNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tvBuyCost.setText(String.valueOf(newVal * currentUnit.getResourcesCost()));
			}
   	    });
    	viewFlipper.setDisplayedChild(3);
		final ScrollView scrollview = ((ScrollView) view.findViewById(R.id.scrollView));
	    // The scroll is posted so it runs after layout, when the full height is known and the buy
	    // button at the bottom can be scrolled into view.
	    scrollview.post(new Runnable() {
	        @Override
	        public void run() {
	            scrollview.fullScroll(ScrollView.FOCUS_DOWN);
	        }
	    });
    	Button btnBuyOk = (Button)view.findViewById(R.id.btnBuyOk);
    	btnBuyOk.setOnClickListener( new View.OnClickListener() {
			
			// Attack units are queued: a BuildCounter starting now for the picked amount is stored
			// and saved, then gold and crystals are deducted and the army is saved. Any other type
			// is handed to ArmyManager.finishBuilding at once.
			public void onClick(View v) {
				if (type.equals("ATTACK")) {
					CountersManager.putBuildCounter(new BuildCounter(currentUnit,
							System.currentTimeMillis(), buildAmountNumberPicker.getValue(), type));		
					CountersManager.saveCountersOnLocal(context);
					ArmyManager.army.setResources(ArmyManager.army.getResources() - buildAmountNumberPicker.getValue()*currentUnit.getResourcesCost());
					ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - buildAmountNumberPicker.getValue()*currentUnit.getBlackCoinsCost());
					ArmyManager.saveArmyOnLocal(context);
				} else {
					ArmyManager.finishBuilding(currentUnit, context, buildAmountNumberPicker.getValue());
				}
				MediaManager.getInstance().playFx(context, MediaManager.FX_BUY);
				dialogCallBack.refresh();
				dialog.cancel();
			}
		} );
	}

	/**
	 * Turns the shared dialog into a message page (flipper child 1) with a single Ok button. It
	 * cannot be cancelled by back or by tapping outside, so Ok is the only way out; the callback,
	 * if any, runs before the dialog is cancelled.
	 */
	public static void showMessage(View view, AlertDialog.Builder builder, String title, String action, Boolean premium, 
			final GeneralDialogCallBack generalDialogCallBack) { 
		viewFlipper.setDisplayedChild(1);		
		TextView messageTitle = (TextView)view.findViewById(R.id.messageTitle);
		messageTitle.setText(title);
		TextView messageAction = (TextView)view.findViewById(R.id.messageAction);
		messageAction.setText(action);
		builder.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                    	if (generalDialogCallBack != null) generalDialogCallBack.onOk();
                    	di.cancel();
                    }
                });
	}
	
	/**
	 * Shows flipper page 0 with progress as a percentage of the unit's build time. Example: a 60
	 * 000 ms build started 15 000 ms ago calls getPercentage(15000, 60000).
	 */
	private static void showBuildInProgress(Unit unit, TextView progressValue,
			TextView building, LinearLayout buildInProgressContainer, BuildCounter counter, AlertDialog.Builder builder) {
		long endTime = counter.getUnit().getBuildTime() + counter.getStartTime();
		int currentPercentage = MathUtils.getPercentage(System.currentTimeMillis() - counter.getStartTime(),
														endTime - counter.getStartTime());
		viewFlipper.setDisplayedChild(0);	
		progressValue.setText(currentPercentage + "%");
		building.setText("Building " + counter.getBuildAmount() + " units");
	}
		
	/**
	 * Shows an attack's required units and the defence levels that stop it, and offers Attack only
	 * when gold, crystals and required units all suffice.
	 */
	public static void openAttackDialog(final LayoutInflater inflater,
			final FragmentActivity activity, String actionName, 
			final AttackDescriptor attackDescriptor, final DialogCallBack callBack) {
		
		View view = inflater.inflate(R.layout.attack_dialog, null);
		
		ImageView thumbnail = (ImageView)view.findViewById(R.id.thumbnailImageView);
		thumbnail.setImageResource(attackDescriptor.getImage());
		ListView requiredList = (ListView)view.findViewById(R.id.requiredListView);
		requiredList.setAdapter( new RequiredItemsAdapter(activity, ArmyManager.getRequiredUnits(attackDescriptor.getType())) );
		ListView stopAttackList = (ListView)view.findViewById(R.id.stopAttackListView);
		stopAttackList.setAdapter( new StopAttackItemsAdapter(activity, ArmyManager.getDefenceLevelsToAvoid(attackDescriptor.getType())) );
		
		LinearLayout notEnoughResourcesContainer = (LinearLayout) view.findViewById(R.id.notEnoughResourcesContainer);
		notEnoughResourcesContainer.setVisibility(View.GONE);
		
		TextView messageTitle = (TextView)view.findViewById(R.id.messageTitle);
		TextView messageAction = (TextView)view.findViewById(R.id.messageAction);
		
		//Requirements check
		boolean requiredOnlyInSufficient = false;
		// Any required unit owned below its needed amount sets the flag; the first shortfall ends
		// the loop.
		for(Map.Entry<String, Integer> entry: ArmyManager.getRequiredUnits(attackDescriptor.getType()).entrySet()) {
			if (ArmyManager.getAttackUnitByName(entry.getKey()).getAmount() < entry.getValue()) {
				requiredOnlyInSufficient = true;
				break;
			}
		}
		
		String title = null;
		String action = null;
		if (ArmyManager.army.getResources() < attackDescriptor.getResourcesCost()) {
			title = activity.getString(R.string.not_enough_resources_title);
			action = activity.getString(R.string.not_enough_resources_action);
		}
		// Checked after gold, so when both are short the crystal message wins.
		if (ArmyManager.army.getBlackCoins() < attackDescriptor.getBlackCoinsCost()) {
			title = activity.getString(R.string.not_enough_crystals_title);
			action = activity.getString(R.string.not_enough_crystals_action);
		}		
					
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		// A cost shortfall shows its message with only Ok. A unit shortfall alone gives only Ok
		// with no message; the required list already shows what is needed.
		if (title != null) {
			notEnoughResourcesContainer.setVisibility(View.VISIBLE);
			messageTitle.setText(title);
			messageAction.setText(action);
			builder.setCancelable(true).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int id) {
                	di.cancel();
                }
            });
		} else if (requiredOnlyInSufficient) {
			builder.setCancelable(true).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int id) {
                	di.cancel();
                }
            });
		}
		else {
			builder.setCancelable(true)
			.setPositiveButton("Attack", new DialogInterface.OnClickListener() {
                // Costs are deducted and saved before SelectArmyActivity starts, so the attack is
                // paid for even if the user backs out there. The AlertDialog button closes the
                // dialog by itself.
                public void onClick(DialogInterface di, int id) {
                	ArmyManager.army.setResources(ArmyManager.army.getResources() - attackDescriptor.getResourcesCost());
					ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - attackDescriptor.getBlackCoinsCost());
					ArmyManager.saveArmyOnLocal(activity);
					Intent sendIntent = new Intent(activity, SelectArmyActivity.class);
					activity.startActivity(sendIntent);
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int id) {
                	di.cancel();
                }
            });
		}
		builder.setView(view);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Plays the milestone sound and congratulates the player on the current army level. Ok cancels
	 * first, then runs the optional callback.
	 */
	public static void openLevelDialog(final LayoutInflater inflater, final FragmentActivity activity,
			View view, String actionString, final GeneralDialogCallBack dialogCallBackIn) {
		
		MediaManager.getInstance().playFx(activity, MediaManager.FX_MILESTONE_ACHIEVED);
		
		View dialogView = inflater.inflate(R.layout.level_dialog, null);
		
		ImageView thumbnail = (ImageView)dialogView.findViewById(R.id.thumbnailImageView);
		thumbnail.setImageResource(ArmyManager.getImageForLevel());
		TextView messageAction = (TextView)dialogView.findViewById(R.id.messageAction);
		messageAction.setText(activity.getString(R.string.congras_you_are_now_level) + " " + ArmyManager.army.getLevel());
					
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		builder.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
            	di.cancel();
            	if (dialogCallBackIn != null) dialogCallBackIn.onOk();
            }
        });
		builder.setView(dialogView);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Same pattern for a new army rank, with its image and upper-cased name; here the callback
	 * runs before the cancel.
	 */
	public static void openArmyRankDialog(LayoutInflater inflater, final FragmentActivity activity,
			View view, String actionString, GeneralDialogCallBack dialogCallBackIn) {
		
		MediaManager.getInstance().playFx(activity, MediaManager.FX_MILESTONE_ACHIEVED);
		
		View dialogView = inflater.inflate(R.layout.army_rank_dialog, null);
		
		ImageView thumbnail = (ImageView)dialogView.findViewById(R.id.thumbnailImageView);
		thumbnail.setImageResource(ArmyManager.getImageForArmyRank());
		TextView newRankValue = (TextView)dialogView.findViewById(R.id.newRankValue);
		newRankValue.setText(ArmyManager.getNameForArmyRank().toUpperCase());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		builder.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
            	if (dialogCallBackIn != null) dialogCallBackIn.onOk();
            	di.cancel();
            }
        });
		builder.setView(dialogView);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	/**
	 * Reports how many attacks were received and how many units were lost. The war log button
	 * opens WarLogActivity and closes this dialog through the static field.
	 */
	public static void openAttackedDialog(final LayoutInflater inflater, final FragmentActivity activity,
			View view, String youveBeenAttacked, int attackCount, int totalUnitsDestroyed) {
		
		View dialogView = inflater.inflate(R.layout.attacked_dialog, null);
		
		TextView messageAction = (TextView)dialogView.findViewById(R.id.messageAction);
		messageAction.setText(activity.getString(R.string.we_have_been_attacked) + " " + attackCount + " " + activity.getString(R.string.times));
		
		Button showWarLogBtn = (Button)dialogView.findViewById(R.id.showWarLog);
		showWarLogBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(activity, WarLogActivity.class);
				activity.startActivity(sendIntent);
				attackedDialog.dismiss();
			}
		});
		
		ImageView thumbnail = (ImageView)dialogView.findViewById(R.id.thumbnailImageView);
		thumbnail.setImageResource(ArmyManager.getImageForLevel());
		
		TextView txtTotalUnitsDestroyed = (TextView)dialogView.findViewById(R.id.totalUnitsDestroyed);
		// The count is appended straight after the resource string, so any separator must be in
		// the string resource.
		txtTotalUnitsDestroyed.setText(activity.getString(R.string.total_units_destroyed) + totalUnitsDestroyed);
					
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
            	di.cancel();
            }
        });
		builder.setView(dialogView);
		
		attackedDialog = builder.create();
		attackedDialog.show();
	}
	
	/**
	 * Shows a reward and credits it at once. Every entry is added to the army while the view is
	 * built, before any tap: RESOURCES to gold, CRYSTALS to crystals, any other key to attack
	 * units of that name. Nothing is saved here.
	 */
	public static void openRewardDialog(final LayoutInflater inflater, final FragmentActivity activity,
			FrameLayout container, String actionString, RewardManager.REWARD_TYPE type, final LinkedHashMap<String,Integer> unitsRewarded, 
			final RewardDialogCallBack rewardDialogCallBack, final int rewardIndex) {
		
		View dialogView = inflater.inflate(R.layout.reward_dialog, null);

		TextView messageAction = (TextView)dialogView.findViewById(R.id.messageAction);
		messageAction.setText(activity.getString(R.string.you_have_been_rewarded) + " " + RewardManager.gerRewardNameByType(type).toLowerCase());
		
		ImageView thumbnail = (ImageView)dialogView.findViewById(R.id.thumbnailImageView);
		thumbnail.setImageResource(RewardManager.getImageForType(type));
		
		ImageView spark = (ImageView)dialogView.findViewById(R.id.ivSpark);
		spark.setBackgroundResource(R.drawable.anim_effect_spark);
		AnimationDrawable sparkAnimation = (AnimationDrawable) spark.getBackground();
		sparkAnimation.start();
		
		final LinearLayout unitsRewardedContainer = (LinearLayout)dialogView.findViewById(R.id.unitsRewardedContainer);
		final LinearLayout rewardPreviewContainer = (LinearLayout)dialogView.findViewById(R.id.rewardPreviewContainer);
		final LinearLayout rewardContainer = (LinearLayout)dialogView.findViewById(R.id.rewardContainer);
		final LinearLayout rewardPreview = (LinearLayout)dialogView.findViewById(R.id.rewardPreview);
		
		for(String unitName: unitsRewarded.keySet()) {
			View view = inflater.inflate(R.layout.battle_attack_unit, null);
			ImageView image = (ImageView)view.findViewById(R.id.imageView);
			Log.i("unit", "unitName:"+unitName);
			image.setImageResource( ImageUtils.getImageByName(unitName) );
			
			TextView quantityValue = (TextView) view.findViewById(R.id.amountValue);
			quantityValue.setText("x" + String.valueOf(unitsRewarded.get(unitName)));

			ImageView infoImageView = (ImageView) view.findViewById(R.id.infoIcon);
			infoImageView.setVisibility(View.GONE);
			
			unitsRewardedContainer.addView(view);
			
			if (unitName.equals("RESOURCES")) {
				ArmyManager.army.setResources(ArmyManager.army.getResources() + unitsRewarded.get(unitName));
			}
			else if (unitName.equals("CRYSTALS")) {
				ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + unitsRewarded.get(unitName));
			}
			else {
				ArmyManager.addAttackUnitsToArmy(unitName, unitsRewarded.get(unitName));
			}
		}
		
		// Taps step through the rewards one at a time. The rewardIndex text holds the next key
		// index, parsed as an int. Once it passes the last key, the full list shows and the text
		// becomes CLOSE, and the next tap closes the dialog and passes rewardIndex to the
		// callback. Example: with two rewards and the text at 0, taps preview 0 and 1, the third
		// shows all, the fourth closes.
		dialogView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The listener is set on dialogView, so the view passed in is dialogView and the
				// lookup finds its rewardIndex label.
				TextView rewardIndexview = (TextView) view.findViewById(R.id.rewardIndex);
				if (rewardIndexview.getText().equals("CLOSE")) {
					DialogManager.rewardDialog.cancel();
					if (rewardDialogCallBack != null) rewardDialogCallBack.onOk(rewardIndex);
				}
				else {
					rewardPreviewContainer.setVisibility(View.VISIBLE);
					rewardPreview.removeAllViews();
					
					View rewardPreviewView = getRewardViewAtIndex(Integer.parseInt((String)rewardIndexview.getText()), unitsRewarded);
					if (rewardPreviewView == null) {
						showAllRewards();
						rewardIndexview.setText("CLOSE");
						return;
					}
					
					MediaManager.getInstance().playFx(activity, MediaManager.FX_REWARD_ITEM);
					rewardPreview.addView(rewardPreviewView);
					rewardIndexview.setText(String.valueOf(Integer.parseInt((String) rewardIndexview.getText())+1));
				}
			}
			// Keys follow the LinkedHashMap's insertion order, the same order used for the full
			// list above. An index past the end throws and becomes null, which the caller takes as
			// "no more to preview".
			private View getRewardViewAtIndex(Integer index, LinkedHashMap<String,Integer> rewardsMap) {
				String name = null;
				try {
					List<String> keys=new ArrayList<String>(rewardsMap.keySet());
					name = keys.get(index);
					
					View view = inflater.inflate(R.layout.battle_attack_unit, null);	
					
					ImageView ivInfoIcon = (ImageView) view.findViewById(R.id.infoIcon);
					ivInfoIcon.setVisibility(View.GONE);
					
					ImageView image = (ImageView)view.findViewById(R.id.imageView);
					Log.i("unit", "unitName:"+name);
					image.setImageResource( ImageUtils.getImageByName(name) );
					
					TextView quantityValue = (TextView) view.findViewById(R.id.amountValue);
					quantityValue.setText("x" + String.valueOf(rewardsMap.get(name)));
				
					return view;
				} catch (IndexOutOfBoundsException e) {
					return null;
				}
			}
			
			private void showAllRewards() {
				rewardContainer.setVisibility(View.VISIBLE);
				rewardPreview.removeAllViews();
				rewardPreviewContainer.removeAllViews();
				rewardPreviewContainer.setVisibility(View.GONE);
			}
		});
	
		// The fullscreen style lets the tap-anywhere view cover the screen; no buttons are added,
		// so taps on the view are the only way forward.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullscreenActionBarStyle);
		builder.setView(dialogView);
		rewardDialog = builder.create();
		rewardDialog.show();
	}

	/**
	 * The tutorial text is an HTML string resource rendered by Html.fromHtml. The optional
	 * callback runs on Ok before the dialog closes.
	 */
	public static void openHowToPlayDialog(final LayoutInflater inflater, final FragmentActivity activity,
			final GeneralDialogCallBack generalDialogCallBack) {
		
		View dialogView = inflater.inflate(R.layout.how_to_play_dialog, null);
		
		TextView messageView = (TextView)dialogView.findViewById(R.id.messageAction);
		messageView.setText( Html.fromHtml(activity.getString(R.string.how_to_play_dialog_text)) );
					
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		builder.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
            	if (generalDialogCallBack != null) generalDialogCallBack.onOk();
            	di.cancel();
            }
        });
		builder.setView(dialogView);
		
		howToPlayHQDialog = builder.create();
		howToPlayHQDialog.show();		
	}
	
	/**
	 * Same layout as the headquarters help, with the battle text and no callback.
	 */
	public static void openHowToPlayInBattleDialog(final LayoutInflater inflater, final FragmentActivity activity) {
		
		View dialogView = inflater.inflate(R.layout.how_to_play_dialog, null);
		
		TextView messageView = (TextView)dialogView.findViewById(R.id.messageAction);
		messageView.setText( Html.fromHtml(activity.getString(R.string.how_to_battle_dialog_text)) );
					
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		builder.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
            	di.cancel();
            }
        });
		builder.setView(dialogView);
		
		howToPlayBattleDialog = builder.create();
		howToPlayBattleDialog.show();		
	}

	public static void openBonusAndFbDialog(final LayoutInflater inflater, final FragmentActivity activity) {
		View dialogView = inflater.inflate(R.layout.bonus_fb_dialog, null);
		Button btnFacebook = (Button)dialogView.findViewById(R.id.btnFacebook);
		// Opens the group link with ACTION_VIEW; any failure, such as no app to handle the link,
		// shows a toast instead.
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://www.facebook.com/groups/000000000000000/"));
					activity.startActivity(i);
				} catch (Exception e) {
					Toast.makeText(activity, activity.getString(R.string.cant_open_fb_group), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button btnAccount = (Button)dialogView.findViewById(R.id.btnAccount);
		btnAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(activity, AccountActivity.class);
				activity.startActivity(sendIntent);
			}
		});
					
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		// Only Ok records BONUS_AND_FB in the tutorial map and saves it; closing with back or an
		// outside tap records nothing.
		builder.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
        		TutorialManager.tutorialMap.put("BONUS_AND_FB", true); 
        		TutorialManager.saveOnLocal(activity);
            	di.cancel();
            }
        });
		builder.setView(dialogView);
		
		fbAndBonusDialog = builder.create();
		fbAndBonusDialog.show();
	}
	
	/**
	 * Shows one drawable resource full screen with an Ok button.
	 */
	public static void openInfoDialog(LayoutInflater inflater,
			final FragmentActivity activity, int resource) {
		View view = inflater.inflate(R.layout.info_image_dialog, null);
		
		ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
		imageView.setImageResource(resource);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullscreenActionBarStyle);
		builder.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int id) {
				di.cancel();
			}
		});
		builder.setView(view);
		
		infoDialog = builder.create();		
		infoDialog.show();		
	}

	/**
	 * Generic message dialog. Cancelable mode adds a Cancel button and allows back/outside
	 * dismissal; otherwise Ok is the only exit. In both modes Ok runs the callback, then cancels.
	 * actionString is not read.
	 */
	public static void showGeneralDialog(final Activity activity, final LayoutInflater inflater, 
			String actionString, String message, String title, boolean cancelable, final GeneralDialogCallBack generalDialogCallBack) {
		
		View view = inflater.inflate(R.layout.general_dialog, null);
		
		ImageView thumbnail = (ImageView)view.findViewById(R.id.thumbnailImageView);
		thumbnail.setImageResource(ArmyManager.getImageForLevel());
		
		TextView tvMessage = (TextView)view.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
					
		TextView tvDescription = (TextView)view.findViewById(R.id.tvDescription);
		tvDescription.setText(title);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (cancelable) {
			builder.setCancelable(true).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface di, int id) {
	            	di.cancel();
	            }
	        })
	        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface di, int id) {
	            	if (generalDialogCallBack != null) generalDialogCallBack.onOk();
	            	di.cancel();
	            }
	        });
		} else {
			builder.setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface di, int id) {
	            	if (generalDialogCallBack != null) generalDialogCallBack.onOk();
	            	di.cancel();
	            }
	        });
		}
		builder.setView(view);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public static void showUpgradeVersionDialog(final Activity activity, final LayoutInflater inflater, 
			String actionString, String message, String title, boolean cancelable, final GeneralDialogCallBack generalDialogCallBack) {
		
		View view = inflater.inflate(R.layout.general_dialog, null);
		
		ImageView thumbnail = (ImageView)view.findViewById(R.id.thumbnailImageView);
		thumbnail.setImageResource(ArmyManager.getImageForLevel());
		
		TextView tvMessage = (TextView)view.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
					
		TextView tvDescription = (TextView)view.findViewById(R.id.tvDescription);
		tvDescription.setText(title);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Close maps to onCancel and Upgrade to onOk. AlertDialog buttons dismiss the dialog on
		// their own. A back or outside cancel calls neither method.
		builder.setCancelable(true).setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
            	if (generalDialogCallBack != null) generalDialogCallBack.onCancel();
            }
        })
        .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
            	if (generalDialogCallBack != null) generalDialogCallBack.onOk();
            }
        });

		builder.setView(view);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Promotion with an image fetched from imageUrl in the background; the image appears when the
	 * download ends. The dialog cannot be cancelled, so the user must pick Buy, which runs onOk,
	 * or Not now.
	 */
	public static void showPromotionDialog(final Activity activity, final LayoutInflater inflater, 
			String actionString, String message, String title, String imageUrl, final GeneralDialogCallBack generalDialogCallBack) {
		
		View view = inflater.inflate(R.layout.promotion_dialog, null);
		
		ImageView thumbnail = (ImageView)view.findViewById(R.id.thumbnailImageView);
		thumbnail.setImageResource(ArmyManager.getImageForLevel());

		ImageView promotionImageView = (ImageView)view.findViewById(R.id.promotionImageView);
		new DownLoadImageTask(promotionImageView).execute(imageUrl);
		
		TextView tvMessage = (TextView)view.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
					
		TextView tvDescription = (TextView)view.findViewById(R.id.tvDescription);
		tvDescription.setText(title);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setCancelable(false).setPositiveButton(activity.getString(R.string.buy), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
            	if (generalDialogCallBack != null) generalDialogCallBack.onOk();
            	di.cancel();
            }
        })
        .setNegativeButton(activity.getString(R.string.not_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
            	di.cancel();
            }
        });

		builder.setView(view);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Offers to fill gold to the level's maximum for 5 crystals. The dialog stays open after the
	 * fill, and Ok only closes it.
	 */
	public static void showNoGoldDialog(final LayoutInflater inflater, final Activity activity, 
			View view, String actionString) {
		
		View dialogView = inflater.inflate(R.layout.general_dialog_no_gold, null);
		
		Button btnFillGoldBar = (Button)dialogView.findViewById(R.id.btnFillGoldBar);
		btnFillGoldBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refused when fewer than 5 crystals are held or gold is already at the maximum,
				// so crystals are never spent for nothing. Example: 12 crystals and 300 of 1000
				// gold → 1000 gold, 7 crystals, saved.
				if (ArmyManager.army.getBlackCoins() < 5L) {				
					Toast.makeText(activity, activity.getString(R.string.not_enough_crystals), Toast.LENGTH_LONG).show();
					return;
				}
				if (ArmyManager.army.getResources() >= ArmyManager.getMaxResourcesAllowed()) {
					Toast.makeText(activity, activity.getString(R.string.gold_bar_already_full), Toast.LENGTH_LONG).show();
					return;
				}
				ArmyManager.army.setResources(ArmyManager.getMaxResourcesAllowed());
				ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - 5);
				ArmyManager.saveArmyOnLocal(activity);
				Toast.makeText(activity, activity.getString(R.string.gold_bar_full), Toast.LENGTH_LONG).show();
			}
		});
		
		ImageView thumbnail = (ImageView)dialogView.findViewById(R.id.thumbnailImageView);
		thumbnail.setImageResource(ArmyManager.getImageForLevel());
					
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
            	di.cancel();
            }
        });
		builder.setView(dialogView);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
		
	/**
	 * Info popup for a placed map unit. The Power Plant gets page 0 with the power reading, the
	 * Resource Mine gets page 1 with mine output and gold cap, other defence units get page 2, and
	 * anything else keeps the flipper's default page. It reassigns the shared viewFlipper.
	 */
	public static void openInfoDialog(LayoutInflater inflater,
			final Activity activity, final Unit unit, String type, final MapObject mapObject) {
		View view = inflater.inflate(R.layout.info_dialog, null);
		viewFlipper = (ViewFlipper)view.findViewById(R.id.viewFlipper);
		
		ImageView thumbnail = (ImageView)view.findViewById(R.id.thumbnailImageView);
		thumbnail.setImageResource(unit.getImage());
		
		tvUnitDescription = (TextView) view.findViewById(R.id.tvUnitDescription);
		tvUnitDescription.setText(ArmyConstants.textMapping.get(unit.getName() + "_DESCRIPTION") );
		
		TextView powerValue = (TextView)view.findViewById(R.id.powerValue);
		TextView timeValue = (TextView)view.findViewById(R.id.timeValue);
		TextView defAttPower = (TextView)view.findViewById(R.id.defAttPower);
		
		setInfoBar(unit, type, powerValue, timeValue, defAttPower);
		
		//Power plants calc popUp
		if (unit.getName().equals("Power Plant")) {			
			//Update current power
			ArmyManager.updatePower(activity);
			
			String calculationString = ArmyManager.getPowerCalculationString();
			TextView tvOutPut = (TextView) view.findViewById(R.id.tvOutput);
			tvOutPut.setText(calculationString);
			
			ProgressBar energyProgress = (ProgressBar)view.findViewById(R.id.powerProgress);
			energyProgress.setMax(100);
			// The bar runs from 0 to 100, and the army's power is cast to int for it.
			energyProgress.setProgress((int)ArmyManager.army.getPower());
			
			TextView tvGenerators = (TextView)view.findViewById(R.id.tvGeneratorsUsage);
			tvGenerators.setText(activity.getString(R.string.power_plant_using_prefix) + " " + ArmyManager.getMapItemAmountByName("Power Plant", true) + " " + activity.getString(R.string.power_plant_power_plants_postfix));
			
			viewFlipper.setDisplayedChild(0);	
		}
		
		//Resource mine calc popUp
		else if (unit.getName().equals("Resource Mine")) {
			int resorcesMinesCount = ArmyManager.getMapItemAmountByName("Resource Mine", true);
			
			String calculationString = ArmyManager.getPowerCalculationString();
			TextView tvOutPut = (TextView) view.findViewById(R.id.tvOutput);
			tvOutPut.setText(calculationString);
			
			ProgressBar resorcesProgress = (ProgressBar)view.findViewById(R.id.resorcesProgress);
			resorcesProgress.setMax(100);
			// Each mine counts 5 points on the 0–100 bar; the same number is shown as the value.
			// Example: 4 mines → 20.
			int resorceMineProgressValue = resorcesMinesCount*5;
			resorcesProgress.setProgress(resorceMineProgressValue);
			
			TextView tvResourceValue = (TextView)view.findViewById(R.id.resourcesValue);
			tvResourceValue.setText( String.valueOf(resorceMineProgressValue) );
			
			TextView tvMiners = (TextView)view.findViewById(R.id.tvMiners);
			tvMiners.setText(activity.getString(R.string.power_plant_using_prefix) + " " + resorcesMinesCount + "/" + ArmyManager.getMaxResourcesMines() + " " +  activity.getString(R.string.resource_mines_postfix));
			
			TextView tvGold = (TextView)view.findViewById(R.id.tvGoldMax);
			tvGold.setText( activity.getString(R.string.gold_max_capacity) + ArmyManager.getMaxResourcesAllowed() + " (level " + String.valueOf(ArmyManager.army.getLevel()) + ")");
			
			viewFlipper.setDisplayedChild(1);	
		}
		
		//Defense structures stat popUp
		else if (type.equals("DEFENCE")) {
			if (mapObject != null && mapObject.mapItem != null) {
				final MapItem mapItem = mapObject.mapItem;
			}
			viewFlipper.setDisplayedChild(2);	
		}
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setView(view);
		// The dialog is created before the button listeners so they can capture this final local.
		final AlertDialog dialog = builder.create();
		
		Button btnOk = (Button)view.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
			}
		});
		
		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.cancel();				
			}
		});
		
		dialog.show();
	}

	/**
	 * Downloads one image off the UI thread and puts it into the given view.
	 */
	private static class DownLoadImageTask extends AsyncTask<String,Void,Bitmap>{
		  ImageView imageView;

		  public DownLoadImageTask(ImageView imageView){
		    this.imageView = imageView;
		  }
		    /*
		        doInBackground(Params... params)
		            Override this method to perform a computation on a background thread. 
		     */
		    protected Bitmap doInBackground(String...urls){
		      // Only the first URL is used. Any failure during opening or decoding is logged and
		      // yields null.
		      String urlOfImage = urls[0];
		      Bitmap bitmap = null;
		      try{
		        URL url = new URL(urlOfImage);
		        InputStream in = url.openStream();
		        try {
		          bitmap = BitmapFactory.decodeStream(in);
		        } finally {
		          // The stream is closed in finally, so it is released even when decoding throws.
		          in.close();
		        }
		      }catch(Exception e){ // Catch the download exception 
		        e.printStackTrace();
		      }
		      return bitmap;
		    }
		    /*
		        onPostExecute(Result result)
		            Runs on the UI thread after doInBackground(Params...). 
		     */
		    protected void onPostExecute(Bitmap result){
		      // Runs on the UI thread; a null result from a failed download sets no bitmap.
		      imageView.setImageBitmap(result);
		    }
	}
	
	/**
	 * Shows an attack unit's description, its move and attack images when these resources exist,
	 * and the list of units returned by BattleManager.getDestroyedByUnits, then sizes the dialog
	 * to 95% of the screen.
	 */
	public static void openAttackUnitInfo(LayoutInflater inflater,
			final Activity activity,final AttackUnit unit) {
		View view = inflater.inflate(R.layout.dialog_attack_unit_info, null);
		
		ImageView thumbnail = (ImageView)view.findViewById(R.id.unitImageView);
		thumbnail.setImageResource(ImageUtils.getImageByName((unit.getName())));
		
		TextView mainUnitDesc = (TextView)view.findViewById(R.id.mainUnitDescription);
		mainUnitDesc.setText(ArmyConstants.textMapping.get(unit.getName() + "_DESCRIPTION"));
		
		TextView tvUnitName = (TextView)view.findViewById(R.id.tvUnitName);
		tvUnitName.setText(unit.getName());
		
		ImageView attackUnitMoveImageView = (ImageView)view.findViewById(R.id.attackUnitMove);
		Integer moveImageResource = ImageUtils.getImageByName(unit.getName() + " move");
		// getImageByName returns null when no image matches, so the layout's default stays.
		if (moveImageResource != null) attackUnitMoveImageView.setImageResource(moveImageResource);
		
		ImageView attackUnitAttackImageView = (ImageView)view.findViewById(R.id.attackUnitAttack);
		Integer attackImageResource = ImageUtils.getImageByName(unit.getName() + " attack");
		if (attackImageResource != null) attackUnitAttackImageView.setImageResource(attackImageResource);
		
		LinearLayout destroyedByContainer = (LinearLayout)view.findViewById(R.id.destroyedByContainer);
		List<String> destroyedUnits = BattleManager.getDestroyedByUnits(unit.getName());
		for (String destroyedUnitName : destroyedUnits) {			
			View matchupItemView = inflater.inflate(R.layout.attack_force_item_light_content, null);
			((ImageView)matchupItemView.findViewById(R.id.ivImage)).setImageResource(ImageUtils.getImageByName(destroyedUnitName));
			((TextView)matchupItemView.findViewById(R.id.tvName)).setText(destroyedUnitName);
			destroyedByContainer.addView(matchupItemView);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
            	di.cancel();
            }
        });
		
		builder.setView(view);
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		
		// Resized after show(), once the dialog's window is laid out.
		setDialogSize(activity, dialog, 0.95f);
	}

	/**
	 * Sizes the dialog's window to a fraction of the activity's visible display frame. Example: a
	 * 1080×1920 frame at 0.95 gives 1026×1824, truncated to int.
	 */
	private static void setDialogSize(Activity activity, AlertDialog dialog, float ratio) {
		Rect displayRectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		dialog.getWindow().setLayout((int)(displayRectangle.width() * ratio),
				(int)(displayRectangle.height() * ratio));
	}
}
