/*
 * Runs one timed mission battle on an island map. onCreate builds the map widget and board first,
 * because BattleManager, the footer UI and the enemy item placement all depend on them. It then
 * drops the mission's enemy items onto the enemy layer and starts a handler loop. The player picks
 * a unit in the footer and taps a cell to deploy it, and each loop tick advances every deployed
 * unit through BattleManager and recomputes the mission score and stars. Every ending request goes
 * through showBattleResult, which lets only the first one through. That call posts
 * resultWaitRunner, which shows the outcome and writes rewards, losses and experience back to the
 * stored army.
 */
package com.brivofen.gota;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.astar.PathCell;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.interfaces.MapEventsListener;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapLayer;
import com.ls.widgets.map.model.MapObject;
import com.ls.widgets.map.utils.PivotFactory;
import com.brivofen.gota.action.engine.Board;
import com.brivofen.gota.action.engine.BoardCell;
import com.brivofen.gota.action.engine.MapManager;
import com.brivofen.gota.action.engine.popup.AnimationPopup;
import com.brivofen.gota.action.landscapes.LandscapeFactory;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.BattleManager;
import com.brivofen.gota.storage.FontsManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.MissionsManager;
import com.brivofen.gota.storage.RewardManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.GeneralUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.utils.WheaterUtils;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.Reward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MissionsBattleActivity extends AppCompatActivity implements MapEventsListener, OnMapTouchListener {

    public static final String RETURN_TO_BASE_TEXT = "Return to Base";
    public static final String MISSION_ID = "MISSION_ID";
    public static final int CLOUD_OBJECT_1 = 8001;
    public static final int CLOUD_OBJECT_2 = 8002;
    /**
     * Static, so this id counter is shared by every instance in the process and keeps rising
     * across battles. Each deployment in onTouch takes the current value and then increments it.
     */
    public static int myUnitObjectId = 60;
    /**
     * Static id passed with every markTarget and doUnitAction call for the missile target marker
     * object.
     */
    public static int targetObjectId = 9001;
    public static final String VICTORY = "Mission Completed";
    public static final String DEFEAT = "Mission Failed";
    private Map<String, ArmyItem> enemiesMap = new HashMap<>();
    private Handler handler;
    /**
     * Starts true, so the refresh loop runs doRoundAction from its first tick, before the
     * countdown begins. It is flipped by the start/pause button, showBattleResult, the return-home
     * button and resultWaitRunner.
     */
    private boolean isRoundRunning = true;
    private boolean runAnimation = true;
    private Army mockEnemy = new Army();
    private FirebaseAnalytics mFirebaseAnalytics;
    private int effectCounter = 0;
    private Map<Object, Object> mapObjectsUnderAttack = new HashMap<>();
    private BoardCell hqBoardCell;
    /**
     * maxScore is read from MissionsManager once the enemy items are placed. currentScore is
     * recomputed every tick from the enemy layer and feeds both the star checks and the no-units
     * check.
     */
    private int maxScore = 0;
    private int currentScore = 0;
    private TextView tvResultRank;
    private ProgressBar resorcesProgressResult;
    private TextView resourcesValueResult;
    /**
     * Set by showBattleResult just before resultWaitRunner is posted. The runner reads it to
     * choose the texts, the sound and whether applyVictory runs.
     */
    private BattleManager.FINISH_STATE finishState;
    private View starsContainer;
    private Button btnAttack;
    /**
     * Working copies of the army's attack units, cloned once on the first footer build.
     * Deployments decrement these copies; the stored army only loses units when the result screen
     * runs destroyUnitsFromArmy.
     */
    private List<AttackUnit> armyAttackUnitsBeforeStart;
    /**
     * Stars earned so far, from 0 to 3, set by checkBattleScore from the latest score. The result
     * screen uses it for the texts, the star images and the experience.
     */
    private int finalStarsScore;
    private ImageView rankImage;
    private LinearLayout attackUnitsContainer;
    /**
     * The footer image tapped last, and below it the cloned unit that image names. onTouch deploys
     * only when an image is selected and that unit still has amount left.
     */
    private ImageView selectedImageView;
    private AttackUnit selectedAttackUnit;
    private TextView tvCountDown;
    private View countDownTimerContainer;
    private CountDownTimer countDownTimer;
    private Typeface boldFont;
    private FrameLayout resultContainer;
    private Button btnStartPause;
    private Button btnReturnHome;
    private LayoutInflater inflater;
    private View inBattleContainer;
    private Drawable mapIcon;
    private Drawable targetIcon;
    private BoardCell selectedBoardCell;
    private MapObject mapObject;
    private MapObject targetObject;
    private View llFooter;
    private MapLayer enemyUnitsLayer;
    private MapLayer myUnitsLayer;
    private MapLayer cloudsLayer;
    private MapLayer effectLayer;
    private MapLayer targetLayer;
    private FrameLayout tvBattleActionContainer;
    private TextView tvBattleAction;
    private Button btnBattleAction;
    /**
     * Maps a unit name to the number of player units lost. It is handed to BattleManager on each
     * deploy and each tick, and the result screen lists every entry and subtracts it from the
     * stored army.
     */
    Map<String, Integer> destroyedAttackUnits = new HashMap<>();
    BattleManager battleManager = null;
    private MapObject cloudObject1;
    private MapObject cloudObject2;
    private MapLayer enemiesLayer;
    private Point cloudObject1CurrertPosition;
    private Point cloudObject2CurrertPosition;
    private boolean isLeft;
    private Thread animationThread;
    /**
     * Latch set by the first showBattleResult call and never cleared in this class, so one battle
     * yields exactly one result.
     */
    private boolean isRoundFinished = false;
    /**
     * Set once, when doBattleAction first finds a spent unit while the footer is empty, so the
     * delayed no-units check is posted only once.
     */
    private boolean isNoUnits = false;
    private Runnable checkFinishNoUnitsRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 4 s after that moment. If the footer is still empty and the score is below the
            // maximum, the battle ends as lost; a full score is left to the victory in
            // checkBattleScore.
            if (attackUnitsContainer.getChildCount() == 0 && isNoUnits && currentScore < maxScore) {
                showBattleResult(BattleManager.FINISH_STATE.ALL_UNITS_DESTROYED);
            }
        }
    };
    /**
     * Builds the result screen. showBattleResult posts it once, after storing finishState, and it
     * reads the finalStarsScore reached by then.
     */
    private Runnable resultWaitRunner = new Runnable() {
        @Override
        public void run() {
            // Stops doRoundAction on later ticks while the refresh loop keeps reposting itself.
            isRoundRunning = false;
            moveUIToFront();
            MediaManager.getInstance().stop();
            TextView tvBattleResult = (TextView) findViewById(R.id.tvBattleResult);
            tvBattleActionContainer.setVisibility(View.GONE);
            attackUnitsContainer.setVisibility(View.GONE);
            tvBattleActionContainer.setVisibility(View.GONE);
            setBattleResultStars(finalStarsScore);
            // Only three stars count as completed. For example, with two stars a time-up shows the
            // defeat text and the fought-good rank.
            String missionResult = (finalStarsScore == 3) ? getString(R.string.mission_completed) : getString(R.string.mission_defeat);
            // ALL_TARGETS_DESTROYED applies the victory in every case, and TIME_IS_UP applies it
            // only when the mission result matches VICTORY. The three remaining states play the
            // failure sound and apply nothing.
            switch (finishState) {
                case ALL_TARGETS_DESTROYED:
                    tvBattleResult.setText(getString(R.string.mission_completed));
                    tvResultRank.setText(getString(R.string.flawless_victory));
                    applyVictory();
                    MediaManager.getInstance().playFx(MissionsBattleActivity.this, MediaManager.FX_SUCCESS_2);
                    break;
                case TIME_IS_UP:
                    tvBattleResult.setText(missionResult);
                    tvResultRank.setText(missionResult.equals(getString(R.string.mission_completed)) ? getString(R.string.great_victory) : getString(R.string.fought_good));
                    if (missionResult.equals(VICTORY)) {
                        MediaManager.getInstance().playFx(MissionsBattleActivity.this, MediaManager.FX_SUCCESS_2);
                        applyVictory();
                    } else {
                        MediaManager.getInstance().playFx(MissionsBattleActivity.this, MediaManager.FX_FAILURE);
                    }
                    break;
                case MISSION_FAILED_HIT_OUR_FORCES:
                    tvBattleResult.setText(getString(R.string.mission_defeat));
                    tvResultRank.setText(getString(R.string.hit_friendly_forces));
                    MediaManager.getInstance().playFx(MissionsBattleActivity.this, MediaManager.FX_FAILURE);
                    break;
                case SURRENDER:
                    tvBattleResult.setText(getString(R.string.mission_defeat));
                    tvResultRank.setText(getString(R.string.surrender_text));
                    MediaManager.getInstance().playFx(MissionsBattleActivity.this, MediaManager.FX_FAILURE);
                    break;
                case ALL_UNITS_DESTROYED:
                    tvBattleResult.setText(getString(R.string.mission_defeat));
                    tvResultRank.setText(getString(R.string.try_better));
                    MediaManager.getInstance().playFx(MissionsBattleActivity.this, MediaManager.FX_FAILURE);
                    break;
                default:
                    break;
            }
            resultContainer.setVisibility(View.VISIBLE);
            LinearLayout attackUnitsDestroyedContainer = (LinearLayout) findViewById(R.id.attackUnitsDestroyedContainer);
            // Each lost unit type gets an icon with its count; for example, a unit lost twice
            // shows x2. The same count is then taken off the stored army.
            for (String key : destroyedAttackUnits.keySet()) {
                View view = inflater.inflate(R.layout.battle_attack_unit, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                Glide.with(MissionsBattleActivity.this).load(ImageUtils.getImageByName(key)).into(imageView);
                TextView textView = ((TextView) view.findViewById(R.id.amountValue));
                textView.setText("x" + String.valueOf(destroyedAttackUnits.get(key)));
                ImageView infoIcon = (ImageView) view.findViewById(R.id.infoIcon);
                infoIcon.setVisibility(View.GONE);
                attackUnitsDestroyedContainer.addView(view);
                destroyUnitsFromArmy(key, destroyedAttackUnits.get(key));
            }
            // Its save comes after the loop above, so the unit amounts just subtracted are
            // persisted too; the save in applyVictory ran before them.
            saveBattleExperiences();
            updateXpBar();
            updateArmyRank(missionResult);
        }

    };
    private Runnable removeOptions = new Runnable() {
        @Override
        public void run() {
            // Clears only when at least 3000 ms have passed since triggerTimeRemoveOptions. A run
            // queued before that time was moved forward leaves the options shown.
            if (System.currentTimeMillis() - triggerTimeRemoveOptions >= 3000) {
                missionsBoard.clearDeployOptions();
            }
        }
    };
    private long triggerTimeRemoveOptions;
    private Handler removeOptionsHandler;
    private View.OnClickListener oclAttackUnitClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            battleManager.removeSelectionFromAttackUnits(attackUnitsContainer);
            // The tapped image's content description holds the unit name set in
            // createAttackUnitsSelection, and that name is how the matching clone is found.
            selectedImageView = (ImageView) view;
            // A green multiply tint marks the selection; onTouch turns it red when the tapped cell
            // is refused.
            selectedImageView.setColorFilter(0xff00cc66, PorterDuff.Mode.MULTIPLY);
            selectedAttackUnit = battleManager.getAttackUnitByNameBeforeStart(selectedImageView.getContentDescription().toString(), armyAttackUnitsBeforeStart);
            battleManager.isPlaneAttack(selectedAttackUnit.getName());
        }
    };
    private View.OnClickListener oclBtnStartPause = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            battleManager.removeSelectionFromAttackUnits(attackUnitsContainer);
            // The label carries the state. START means the rounds are paused, so a tap resumes
            // them and relabels the button to PAUSE; a tap on PAUSE does the reverse.
            if (btnStartPause.getText().equals("START")) {
                btnStartPause.setText("PAUSE");
                isRoundRunning = true;
            } else {
                btnStartPause.setText("START");
                isRoundRunning = false;
            }
        }
    };
    private View.OnClickListener oclBtnBattleAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // initListeners sets the label to RETURN_TO_BASE_TEXT, so a tap surrenders. Any other
            // label would end the battle as time-up.
            if (tvBattleAction.getText().equals(RETURN_TO_BASE_TEXT)) {
                showBattleResult(BattleManager.FINISH_STATE.SURRENDER);
            } else {
                showBattleResult(BattleManager.FINISH_STATE.TIME_IS_UP);
            }
        }
    };
    private View.OnClickListener oclBtnReturnHome = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears the map and stops the rounds, shows the interstitial if one has loaded, then
            // closes the screen. onDestroy then removes the refresh loop and cancels the
            // countdown.
            missionsBattleMapWidget.removeAllLayers();
            isRoundRunning = false;
            showAdmob();
            finish();
        }
    };
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            if (isRoundRunning) {
                doRoundAction();
            }
            // The runner reposts itself every 50 ms whether or not the round is running, until
            // onDestroy removes it. Clearing isRoundRunning only skips doRoundAction; it does not
            // stop the loop, so pausing and resuming need no new post.
            handler.postDelayed(this, BattleManager.REFRESH_MILISECONDS);
        }
    };
    private ArrayList<AnimationPopup> animationsPopups;
    private MapObject mapObjectPower;
    private MapLayer hiddenLayer;
    private InterstitialAd mInterstitialAd;
    private ProgressBar resorcesProgress;
    private TextView resourcesValue;
    private String wheaterType;
    public MapWidget missionsBattleMapWidget;
    public Board missionsBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before the content view is set or Android throws, which
        // is why it sits ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mission_battle);
        getSupportActionBar().hide();
        inflater = LayoutInflater.from(this);
        // This is -1 when the starting intent carries no MISSION_ID.
        missionId = getIntent().getIntExtra(MISSION_ID, -1);
        boldFont = FontsManager.getBoldFont(this);
        // The map and board must exist first. BattleManager is constructed with both, and initUI
        // and the item placement below rely on the widget and its layers.
        createMap(savedInstanceState);
        battleManager = new BattleManager(missionsBoard, missionsBattleMapWidget, animationsPopups);
        // initUI must run before locateMissionMapItems, because the placement step reads the
        // progress bar and the overlay views found here.
        initUI();
        locateMissionMapItems();
        playBattleMusic();
        initAdmob();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Shows the mission's description over the map for 5 s, then hides it; the 90 s countdown
     * starts only after that.
     */
    private void showInstruction() {
        final LinearLayout startInstructionContainer = (LinearLayout) findViewById(R.id.startInstructionContainer);
        final TextView tvStartInstruction = (TextView) findViewById(R.id.tvStartInstruction);
        tvStartInstruction.setTypeface(boldFont);
        tvStartInstruction.setText(ArmyManager.getMissionById(missionId).getDescription());
        startInstructionContainer.setVisibility(View.VISIBLE);
        startInstructionContainer.bringToFront();
        startInstructionContainer.invalidate();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startInstructionContainer.setVisibility(View.GONE);
                tvStartInstruction.setVisibility(View.GONE);
                // A screen already closed gets no countdown.
                if (!isDestroyed()) {
                    startCountDownTimer();
                }
            }
        }, 5000);
    }

    private void initAdmob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void playBattleMusic() {
        MediaManager.getInstance().play(this, MediaManager.TRACK2_BATTLE, 0.10f, 0.10f);
    }

    /**
     * Called once, after the enemy items are on the map. The progress bar maximum equals maxScore,
     * so setting the progress to currentScore fills it directly.
     */
    private void initBattleScore() {
        finalStarsScore = 0;
        maxScore = MissionsManager.getMissionMaxScore(missionId);
        resorcesProgress.setMax(maxScore);
        Log.i("SCORE", "Max Score: " + maxScore);
    }

    private void startCountDownTimer() {
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        tvCountDown.setTypeface(boldFont);
        tvCountDown.setShadowLayer(7.0f, 0, 0, Color.BLACK);
        // Runs for 90 s, ticking once per second to refresh the label. Reaching zero ends the
        // battle as time-up, which showBattleResult ignores if the battle has already ended.
        countDownTimer = new CountDownTimer(90 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCountDown.setText(DateUtils.getCountDownString(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                showBattleResult(BattleManager.FINISH_STATE.TIME_IS_UP);
            }
        }.start();
    }

    private void initUI() {
        initListeners();
        createAttackUnitsSelection();
        llFooter = findViewById(R.id.llFooter);
        inBattleContainer = findViewById(R.id.inBattleContainer);
        starsContainer = findViewById(R.id.starsContainer);
        countDownTimerContainer = findViewById(R.id.countDownTimerContainer);
        resultContainer = (FrameLayout) findViewById(R.id.resultContainer);
    }

    /**
     * Rebuilds the footer from scratch on every call; this is how onTouch refreshes the counts
     * after each deployment.
     */
    private void createAttackUnitsSelection() {
        attackUnitsContainer = (LinearLayout) findViewById(R.id.attackUnitsContainer);
        attackUnitsContainer.removeAllViews();
        // The clones are made only on the first build, so later rebuilds keep the decremented
        // amounts instead of rereading the stored army.
        if (armyAttackUnitsBeforeStart == null) {
            armyAttackUnitsBeforeStart = new ArrayList<>();
            for (AttackUnit attackUnit : ArmyManager.army.getAttackUnits()) {
                armyAttackUnitsBeforeStart.add(attackUnit.selectiveClone());
            }
        }
        for (AttackUnit attackUnit : armyAttackUnitsBeforeStart) {
            // A unit type with no amount left gets no view. Once every type is used up the footer
            // has no children, and the no-units check relies on that.
            if (attackUnit.getAmount() <= 0) continue;
            View view = inflater.inflate(R.layout.battle_attack_unit, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            Glide.with(this).load(ImageUtils.getImageByName(attackUnit.getName())).into(imageView);
            // The unit name doubles as the lookup key for the click listener and for onTouch.
            imageView.setContentDescription(attackUnit.getName());
            imageView.setOnClickListener(oclAttackUnitClick);
            TextView textView = ((TextView) view.findViewById(R.id.amountValue));
            textView.setText("x" + attackUnit.getAmount());
            ImageView infoIcon = (ImageView) view.findViewById(R.id.infoIcon);
            infoIcon.setVisibility(View.GONE);
            textView.setShadowLayer(7.0f, 0, 0, Color.BLACK);
            view.setTag(attackUnit);
            attackUnitsContainer.addView(view);
        }
    }

    private void initListeners() {
        btnStartPause = (Button) findViewById(R.id.btnStartPause);
        btnStartPause.setOnClickListener(oclBtnStartPause);
        tvBattleActionContainer = (FrameLayout) findViewById(R.id.tvBattleActionContainer);
        tvBattleActionContainer.setOnClickListener(oclBtnBattleAction);
        tvBattleAction = (TextView) findViewById(R.id.tvBattleAction);
        // oclBtnBattleAction compares against this label.
        tvBattleAction.setText(RETURN_TO_BASE_TEXT);
        btnReturnHome = (Button) findViewById(R.id.btnReturnHome);
        btnReturnHome.setOnClickListener(oclBtnReturnHome);
        resorcesProgress = (ProgressBar) findViewById(R.id.resorcesProgress);
        resourcesValue = (TextView) findViewById(R.id.resourcesValue);
        tvResultRank = (TextView) findViewById(R.id.tvResultRank);
    }

    private void showAdmob() {
        // Shows the ad only if loading has finished; otherwise it logs and moves on, so leaving
        // the battle does not wait for the ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    private void showBattleResult(BattleManager.FINISH_STATE finishState) {
        // The timer, the score check, the no-units check, the action button and the back-press
        // dialog can all ask for the result; only the first request counts.
        if (isRoundFinished) {
            return;
        }
        isRoundFinished = true;
        this.finishState = finishState;
        isRoundRunning = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tvBattleActionContainer.setVisibility(View.GONE);
        attackUnitsContainer.setVisibility(View.GONE);
        // When all targets or all units are gone, the result is posted after
        // RESULT_WAIT_MILISECONDS. Other endings are posted with no delay, which still runs after
        // the current message.
        if (finishState == BattleManager.FINISH_STATE.ALL_TARGETS_DESTROYED || finishState == BattleManager.FINISH_STATE.ALL_UNITS_DESTROYED) {
            new Handler().postDelayed(resultWaitRunner, BattleManager.RESULT_WAIT_MILISECONDS);
        } else {
            new Handler().postDelayed(resultWaitRunner, 0);
        }
    }

    private void applyVictory() {
        // A null reward list is replaced so that the supply crate can be appended.
        List<Reward> rewards = ArmyManager.army.getRewards();
        if (rewards == null) {
            rewards = new ArrayList<>();
        }
        Reward superCrateReward = new Reward(RewardManager.REWARD_TYPE.SUPPLY_CRATE, 1);
        rewards.add(superCrateReward);
        ArmyManager.army.setRewards(rewards);
        // Adds the mission's black coin reward, counts one more successful attack, marks the
        // mission at 100 progress and then saves the army.
        ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + ArmyManager.getMissionById(missionId).getBlackCoinsReward());
        ArmyManager.army.setTotalSuccessfullAttacks(ArmyManager.army.getTotalSuccessfullAttacks() + 1);
        ArmyManager.army.getMissionsProgress().put(missionId, 100);
        ArmyManager.saveArmyOnLocal(this);
    }

    private void saveBattleExperiences() {
        // Each star is worth XP_STAR_REWARD. For example, two stars add twice that amount, and
        // zero stars add nothing.
        ArmyManager.army.setBattleExperience(ArmyManager.army.getBattleExperience() + (finalStarsScore * BattleManager.XP_STAR_REWARD));
        ArmyManager.saveArmyOnLocal(this);
    }

    private void updateXpBar() {
        TextView levelValue = (TextView) findViewById(R.id.levelValue);
        levelValue.setText(String.valueOf(ArmyManager.army.getLevel()));
        // Worth is recalculated before it is shown and compared.
        ArmyManager.updateWorth(this);
        TextView worthValue = (TextView) findViewById(R.id.worthValue);
        TextView worthValueChange = (TextView) findViewById(R.id.worthValueChange);
        worthValue.setText(String.valueOf(ArmyManager.army.getWorth()) + " xp ");
        // Passes GeneralUtils.updateChange the current worth raised by this battle's star
        // experience, together with the current worth, to fill the change label.
        GeneralUtils.updateChange(ArmyManager.army.getWorth() + (finalStarsScore * BattleManager.XP_STAR_REWARD), ArmyManager.army.getWorth(), worthValueChange, false, true);
        // The bar shows worth as a percentage of the next level's worth, on a 0 to 100 scale.
        int percentage = MathUtils.getPercentage(ArmyManager.army.getWorth(), ArmyManager.getNextLevelWorth());
        ProgressBar rankProgress = (ProgressBar) findViewById(R.id.rankProgress);
        rankProgress.setMax(100);
        rankProgress.setProgress(percentage);
    }

    private void updateArmyRank(String missionResult) {
        TextView attacksValue = (TextView) findViewById(R.id.attacksValue);
        // applyVictory has already counted this win, so the total shown includes it and the (+1)
        // marks it.
        if (missionResult.equals(VICTORY)) {
            attacksValue.setText(String.valueOf(ArmyManager.army.getTotalSuccessfullAttacks()) + " (+1)");
        } else {
            attacksValue.setText(String.valueOf(ArmyManager.army.getTotalSuccessfullAttacks()));
        }
        // Progress is the share of successful attacks out of what the next aggressive rank needs,
        // shown on a 0 to 100 bar.
        int percentage = MathUtils.getPercentage(ArmyManager.army.getTotalSuccessfullAttacks(), ArmyManager.getNextAggressiveRankValue());
        ImageView armyRankNow = (ImageView) findViewById(R.id.armyRankNow);
        armyRankNow.setImageResource(ArmyManager.getImageForArmyRank());
        ImageView armyRankNext = (ImageView) findViewById(R.id.armyRankNext);
        // The next rank image is the one for the current aggressive rank plus one.
        armyRankNext.setImageResource(ArmyManager.getImageForArmyRank(ArmyManager.army.getAggressiveRank() + 1));
        ProgressBar rankProgress = (ProgressBar) findViewById(R.id.armyRankProgress);
        rankProgress.setMax(100);
        rankProgress.setProgress(percentage);
    }

    /**
     * Only the first unit whose name matches is reduced, and its amount is clamped at 0. For
     * example, losing 3 of 2 leaves 0, not -1.
     */
    private void destroyUnitsFromArmy(String key, int destroyedAmount) {
        for (AttackUnit attackUnit : ArmyManager.army.getAttackUnits()) {
            if (attackUnit.getName().equals(key)) {
                attackUnit.setAmount(attackUnit.getAmount() - destroyedAmount);
                if (attackUnit.getAmount() < 0) {
                    attackUnit.setAmount(0);
                }
                break;
            }
        }
    }

    private int missionId;

    public void doRefreshTimer() {
        // Only one handler and one loop are ever started; a second call returns at once.
        if (handler != null) return;
        handler = new Handler();
        handler.postDelayed(refreshRunner, BattleManager.REFRESH_MILISECONDS);
    }

    private void locateMissionMapItems() {
        List<MapItem> missionMapItems = MissionsManager.getMissionMapItems(missionId);
        putMapItemsOnMap(missionMapItems);
        // Clouds are added with FAIR visibility. showInstruction then runs, and its delayed
        // callback is what starts the countdown.
        battleManager.addClouds(this, WheaterUtils.WHEATER_VISIBILITY_TYPE.FAIR.name());
        moveUIToFront();
        showInstruction();
    }

    private void putMapItemsOnMap(List<MapItem> missionMapItems) {
        // Enemy object ids start at 3000 and rise by 2 for each placed item. Items skipped for
        // lack of an image use no id.
        int mapObjectId = 3000;
        for (MapItem mapItem : missionMapItems) {

            Integer imageResource = ImageUtils.getImageByName(mapItem.getName() + " small");

            Integer animationResource = ImageUtils.getImageByName(mapItem.getName() + " small_anim");

            AnimationPopup animationPopup = null;
            // An item with an animation gets its popup at its location, shifted by the stored
            // correction or by nothing when none is stored. This happens before the image check,
            // so an item with only an animation still shows it.
            if (animationResource != null) {
                Point animationCorrection = ImageUtils.getAnimationCorrection(mapItem.getName() + " small_anim");
                if (animationCorrection == null) {
                    animationCorrection = new Point(0, 0);
                }
                animationPopup = battleManager.showAnimation(mapItem.getLocation().x + animationCorrection.x, mapItem.getLocation().y + animationCorrection.y,
                        0, 0, animationResource, this, mapItem.getName() + " small_anim", false);

            }
            if (imageResource == null) {
                continue;
            }
            // mutate gives this drawable its own state, so setting its alpha leaves other
            // drawables loaded from the same resource untouched.
            Drawable drawable = getResources().getDrawable(imageResource).getConstantState().newDrawable().mutate();
            // Animated items keep an invisible static drawable: the popup does the drawing, while
            // the map object still sits on the enemy layer that the score is read from. Other
            // items are scaled to the stored size correction, or to 160 by 160 when there is none.
            if (animationResource != null) {
                drawable.setAlpha(0);
            } else {
                ImageUtils.LongPoint sizeCorrection = ImageUtils.getSizeCorrection(mapItem.getName() + " small");
                if (sizeCorrection != null) {
                    drawable = ImageUtils.scaleImage(drawable, Integer.parseInt(sizeCorrection.x.toString()), Integer.parseInt(sizeCorrection.y.toString()), this);
                } else {
                    drawable = ImageUtils.scaleImage(drawable, 160, 160, this);

                }
            }
            BoardCell boardCell = missionsBoard.getCell(mapItem.getLocation().x, mapItem.getLocation().y);
            MapObject mapObject = new MapObject(mapObjectId, drawable, boardCell.getTopLeft(),
                    PivotFactory.createPivotPoint(drawable, PivotFactory.PivotPosition.PIVOT_CENTER), true, false, mapItem.getName(), mapItem.getType());
            mapObject.mapItem = mapItem;
            mapObject.animationPopup = animationPopup;
            mapObject.boardCell = boardCell;
            // The cell and the object point at each other, and the HQ cell is remembered when an
            // item named Head Quarters is placed.
            boardCell.enemyMapObject = mapObject;
            Log.i("UNITS", "Unit: " + boardCell.enemyMapObject.label + " location [" + boardCell.getLocationInArray().x + "," + boardCell.getLocationInArray().y + "]");
            missionsBattleMapWidget.getLayerById(MapManager.ENEMY_UNITS_LAYER).addMapObject(mapObject);
            if (mapItem.getName().equals("Head Quarters")) {
                hqBoardCell = missionsBoard.getCell(mapItem.getLocation().x, mapItem.getLocation().y);
            }
            mapObjectId += 2;
        }
        // Scoring and the refresh loop start only after every item is on the enemy layer, since
        // each tick computes the score from that layer.
        initBattleScore();
        doRefreshTimer();
        moveUIToFront();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The refresh loop and the countdown end with the screen.
        if (handler != null) {
            handler.removeCallbacks(refreshRunner);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void moveUIToFront() {
        // Each bringToFront puts its view above the earlier ones, so the action button ends on top
        // with the result panel just under it, all above the map.
        llFooter.bringToFront();
        llFooter.invalidate();
        inBattleContainer.bringToFront();
        inBattleContainer.invalidate();
        starsContainer.bringToFront();
        starsContainer.invalidate();
        countDownTimerContainer.bringToFront();
        countDownTimerContainer.invalidate();
        resultContainer.bringToFront();
        resultContainer.invalidate();
        tvBattleActionContainer.bringToFront();
        tvBattleActionContainer.invalidate();
    }

    @Override
    public void onTouch(MapWidget mapWidget, MapTouchedEvent event) {
        int x = event.getMapX();
        int y = event.getMapY();
        // getCell returns null for a touch outside the board, and such a touch is ignored.
        selectedBoardCell = missionsBoard.getCell(x, y);
        if (selectedBoardCell == null) {
            return;
        }
        // Deployment needs a selected unit with amount left. The selection is not reset when the
        // footer is rebuilt, so further taps keep deploying the same unit until its amount reaches
        // 0.
        if (selectedImageView != null && selectedAttackUnit.getAmount() > 0) {

            // reject deployment on a surface the selected unit can't use
            if (selectedAttackUnit.getName().equals("Spy") && LandscapeFactory.ISLAND_SURFACE[selectedBoardCell.getLocationInArray().y][selectedBoardCell.getLocationInArray().x] == 2) {
                selectedImageView.setColorFilter(0xffCC0000, PorterDuff.Mode.MULTIPLY);
                return;
            } else if (battleManager.isSeaAttack(selectedAttackUnit.getName()) && LandscapeFactory.ISLAND_SURFACE[selectedBoardCell.getLocationInArray().y][selectedBoardCell.getLocationInArray().x] == 1) {
                selectedImageView.setColorFilter(0xffCC0000, PorterDuff.Mode.MULTIPLY);
                return;
            } else {
                if (battleManager.isPlaneAttack(selectedAttackUnit.getName())) {
                    MediaManager.getInstance().playFx(MissionsBattleActivity.this, MediaManager.FX_PLANE_FLY);
                }
                if (battleManager.isMissileAttack(selectedAttackUnit.getName())) {
                    battleManager.markTarget(selectedBoardCell, targetObjectId, targetIcon, targetObject, targetLayer, MissionsBattleActivity.this);
                    MediaManager.getInstance().playFx(MissionsBattleActivity.this, MediaManager.FX_MISSILE_LAUNCH);
                }
            }
            // A satellite scan places no map object. It reveals the hidden grid checkers on the
            // board and in BattleManager, spends one scan and rebuilds the footer.
            if (selectedAttackUnit.getName().equals("Satelite Scan")) {
                battleManager.revealHiddenGridCheckers();
                missionsBoard.revealHiddenGridCheckers(hiddenLayer);
                selectedAttackUnit.setAmount(selectedAttackUnit.getAmount() - 1);
                createAttackUnitsSelection();
                return;
            }

            String direction = battleManager.getDirection(selectedAttackUnit, selectedBoardCell);
            // A directional animation is looked up by the unit name, the small_anim suffix and the
            // direction. When one exists, the map object gets a one-pixel drawable and the
            // animation popup, created hidden at alpha 0, does the drawing; otherwise the static
            // small image is used.
            Integer animationResource = ImageUtils.getImageByName(selectedImageView.getContentDescription().toString() + " small_anim" + direction);
            if (animationResource == null) {
                mapIcon = getResources().getDrawable(ImageUtils.getImageByName(selectedImageView.getContentDescription().toString() + " small"));
            } else {
                mapIcon = getResources().getDrawable(R.drawable.pixel);
            }
            mapObject = new MapObject(myUnitObjectId, mapIcon, selectedBoardCell.getTopLeft(),
                    PivotFactory.createPivotPoint(mapIcon, PivotFactory.PivotPosition.PIVOT_CENTER), false, false, selectedImageView.getContentDescription().toString(), "ATTACK");
            ArmyManager.fillMapObjectUnitProperties(mapObject);
            mapObject.direction = direction;
            // A missile stores the tapped cell as its target, with its step count starting at 0.
            if (battleManager.isMissileAttack(selectedAttackUnit.getName())) {
                mapObject.targetLocation = new Point(selectedBoardCell.getLocationInArray().x, selectedBoardCell.getLocationInArray().y);
                mapObject.steps = 0;
            }
            if (animationResource != null && mapObject.direction != null) {
                Point animationCorrection = ImageUtils.getAnimationCorrection(selectedImageView.getContentDescription().toString() + " small_anim" + mapObject.direction);
                AnimationPopup animationPopup = battleManager.showAnimation(selectedBoardCell.getTopLeft().x + animationCorrection.x, selectedBoardCell.getTopLeft().y + animationCorrection.y,
                        0, 0, ImageUtils.getImageByName(selectedImageView.getContentDescription().toString() + " small_anim" + mapObject.direction), this,
                        selectedImageView.getContentDescription().toString() + " small_anim" + mapObject.direction, false);
                animationPopup.getDrawable().setAlpha(0);
                mapObject.animationPopup = animationPopup;
            }
            myUnitObjectId++;
            // Falls back to looking the layer up by id when the field is not set.
            if (myUnitsLayer == null) {
                myUnitsLayer = (MapLayer) missionsBattleMapWidget.getLayerById(MapManager.MY_UNITS_LAYER);
            }
            myUnitsLayer.addMapObject(mapObject);
            battleManager.handleUnitFx(mapObject, this);
            // One unit of the clone is spent, and the footer is rebuilt to show the new count,
            // dropping the type once it reaches 0.
            selectedAttackUnit.setAmount(selectedAttackUnit.getAmount() - 1);
            createAttackUnitsSelection();
            Log.i("DEPLOY", "unit deployed: " + selectedImageView.getContentDescription().toString());
            battleManager.destroyAttackUnit(mapObject, destroyedAttackUnits, false);

        }
    }

    /**
     * Each tick first moves and resolves every unit, then scores the result, so the score reflects
     * this tick's actions.
     */
    private void doRoundAction() {
        doBattleAction();
        checkBattleScore();
    }

    private void doBattleAction() {
        // Spent objects stay in the layer. Each tick hides them again and skips them, so the loop
        // grows with every deployment.
        for (int i = 0; i < myUnitsLayer.getMapObjectCount(); i++) {
            MapObject mapObject = myUnitsLayer.getMapObjectByIndex(i);
            // The cell is recomputed from the object's current position, so it matches wherever
            // the object now stands.
            mapObject.boardCell = missionsBoard.getCell(mapObject.getPosition().x, mapObject.getPosition().y);
            if (mapObject.isDestroyed || !mapObject.isActive || mapObject.reachedTarget) {
                mapObject.getDrawable().setAlpha(0);
                if (mapObject.animationPopup != null) {
                    mapObject.animationPopup.hide();
                }
                // The first spent unit seen while the footer is empty schedules the no-units check
                // 4 s later; isNoUnits keeps it from being scheduled again.
                if (attackUnitsContainer.getChildCount() == 0 && isNoUnits == false) {
                    isNoUnits = true;
                    new Handler().postDelayed(checkFinishNoUnitsRunnable, 4000);
                }
                continue;
            }
            battleManager.doUnitAction(mapObject, effectCounter, effectLayer, destroyedAttackUnits, hiddenLayer, mapIcon, myUnitObjectId, myUnitsLayer, selectedBoardCell, targetObjectId,
                    targetIcon, targetObject, targetLayer, this);
        }
    }

    private void checkBattleScore() {
        // A score of -1 means friendly forces were hit, and it ends the battle as failed.
        currentScore = MissionsManager.getMissionCurrentScore(missionId, missionsBattleMapWidget.getLayerById(MapManager.ENEMY_UNITS_LAYER));
        if (currentScore == -1) {
            showBattleResult(BattleManager.FINISH_STATE.MISSION_FAILED_HIT_OUR_FORCES);
            return;
        }
        resorcesProgress.setProgress(currentScore);
        resourcesValue.setText(currentScore + "/" + maxScore);
        Log.i("SCORE", "Current Score: " + currentScore);
        // Stars use integer thirds of maxScore. With maxScore 10 the step is 3, so a score of 4
        // gives one star, 7 gives two, and 10 gives three and ends the battle. With maxScore 0,
        // any score reaches the third check at once.
        int starsAssessment = maxScore / 3;
        if (currentScore > starsAssessment) {
            ImageView ivStarProgress1 = (ImageView) findViewById(R.id.ivStarProgress1);
            ivStarProgress1.setImageResource(R.drawable.star);
            ImageView ivStarResult1 = (ImageView) findViewById(R.id.ivStarResult1);
            ivStarResult1.setImageResource(R.drawable.star);
            finalStarsScore = 1;
        }
        if (currentScore > (starsAssessment * 2)) {
            ImageView ivStarProgress2 = (ImageView) findViewById(R.id.ivStarProgress2);
            ivStarProgress2.setImageResource(R.drawable.star);
            ImageView ivStarResult2 = (ImageView) findViewById(R.id.ivStarResult2);
            ivStarResult2.setImageResource(R.drawable.star);
            finalStarsScore = 2;
        }
        if (currentScore >= maxScore) {
            ImageView ivStarProgress3 = (ImageView) findViewById(R.id.ivStarProgress3);
            ivStarProgress3.setImageResource(R.drawable.star);
            ImageView ivStarResult3 = (ImageView) findViewById(R.id.ivStarResult3);
            ivStarResult3.setImageResource(R.drawable.star);
            finalStarsScore = 3;
            showBattleResult(BattleManager.FINISH_STATE.ALL_TARGETS_DESTROYED);
        }
    }

    /**
     * Lights a star image for each star earned, and zero stars darken all three. For one or two
     * stars, the images not lit keep whatever they showed before.
     */
    private void setBattleResultStars(int finalStarsScore) {
        ImageView iv1 = (ImageView) findViewById(R.id.ivStarResult1);
        ImageView iv2 = (ImageView) findViewById(R.id.ivStarResult2);
        ImageView iv3 = (ImageView) findViewById(R.id.ivStarResult3);

        if (finalStarsScore >= 1) {
            iv1.setImageResource(R.drawable.star);
        }
        if (finalStarsScore >= 2) {
            iv2.setImageResource(R.drawable.star);
        }
        if (finalStarsScore >= 3) {
            iv3.setImageResource(R.drawable.star);
        }
        if (finalStarsScore == 0) {
            iv1.setImageResource(R.drawable.star_dark);
            iv2.setImageResource(R.drawable.star_dark);
            iv3.setImageResource(R.drawable.star_dark);
        }
    }

    /**
     * The widget must exist before the board, which is constructed with it. The listeners are
     * attached before the grid is drawn.
     */
    private void createMap(Bundle savedInstanceState) {
        initMap(savedInstanceState);
        initBoard();
        missionsBattleMapWidget.setOnMapTouchListener(this);
        missionsBattleMapWidget.addMapEventsListener(this);
        missionsBattleMapWidget.setOnMapScrolledListener(new OnMapScrollListener() {
            @Override
            public void onScrolledEvent(MapWidget mapWidget, MapScrolledEvent mapScrolledEvent) {
                battleManager.handleOnMapScroll(mapWidget, mapScrolledEvent);

            }
        });
        missionsBoard.drawGrid();
    }

    private void initBoard() {
        this.missionsBoard = new Board(MapManager.BOARD_MEDIUM_WIDTH, MapManager.BOARD_MEDIUM_HEIGHT, MapManager.CELL_SIZE, LandscapeFactory.ISLAND_SURFACE, this, missionsBattleMapWidget);
    }

    private void initMap(Bundle savedInstanceState) {
        if (missionsBattleMapWidget == null) {
            // A new widget loads the island map at zoom 12, with fling and pinch zoom turned off
            // and the zoom held between 11 and 14.
            missionsBattleMapWidget = new MapWidget(savedInstanceState, this, "island", 12);
            missionsBattleMapWidget.setId(MapManager.MISSION_BATTLE_MAP_ID);
            LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
            layout.addView(missionsBattleMapWidget);
            missionsBattleMapWidget.getConfig().setFlingEnabled(false);
            missionsBattleMapWidget.getConfig().setPinchZoomEnabled(false);
            missionsBattleMapWidget.getConfig().setMapCenteringEnabled(true);
            missionsBattleMapWidget.getConfig().setMaxZoomLevelLimit(14);
            missionsBattleMapWidget.getConfig().setMinZoomLevelLimit(11);
            missionsBattleMapWidget.getConfig().setSoftwareZoomEnabled(false);
            missionsBattleMapWidget.getConfig().setZoomBtnsVisible(false);
            missionsBattleMapWidget.setScale(1);
            missionsBattleMapWidget.setMaxZoomLevel(14);
            missionsBattleMapWidget.setUseSoftwareZoom(true);
            missionsBattleMapWidget.setBackgroundColor(Color.WHITE);

        } else {
            // An existing widget is first detached from its old parent, since Android refuses to
            // add a view that still has a parent.
            LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
            if (missionsBattleMapWidget.getParent() != null) {
                ((ViewGroup) missionsBattleMapWidget.getParent()).removeView(missionsBattleMapWidget);
            }
            layout.addView(missionsBattleMapWidget);
        }


        // Layers are looked up or created once the widget exists, on both paths.
        initLayers();
    }

    /**
     * Each of the six layers is fetched by id and created only if missing, so repeated calls reuse
     * the existing layers.
     */
    private void initLayers() {
        enemyUnitsLayer = (MapLayer) missionsBattleMapWidget.getLayerById(MapManager.ENEMY_UNITS_LAYER);
        if (enemyUnitsLayer == null) {
            enemyUnitsLayer = missionsBattleMapWidget.createLayer(MapManager.ENEMY_UNITS_LAYER);
        }
        myUnitsLayer = (MapLayer) missionsBattleMapWidget.getLayerById(MapManager.MY_UNITS_LAYER);
        if (myUnitsLayer == null) {
            myUnitsLayer = missionsBattleMapWidget.createLayer(MapManager.MY_UNITS_LAYER);
        }
        targetLayer = (MapLayer) missionsBattleMapWidget.getLayerById(MapManager.TARGET_LAYER);
        if (targetLayer == null) {
            targetLayer = missionsBattleMapWidget.createLayer(MapManager.TARGET_LAYER);
        }
        effectLayer = (MapLayer) missionsBattleMapWidget.getLayerById(MapManager.EFFECTS_LAYER);
        if (effectLayer == null) {
            effectLayer = missionsBattleMapWidget.createLayer(MapManager.EFFECTS_LAYER);
        }
        cloudsLayer = (MapLayer) missionsBattleMapWidget.getLayerById(MapManager.CLOUDS_LAYER);
        if (cloudsLayer == null) {
            cloudsLayer = missionsBattleMapWidget.createLayer(MapManager.CLOUDS_LAYER);

        }
        hiddenLayer = (MapLayer) missionsBattleMapWidget.getLayerById(MapManager.HIDDEN_LAYER);
        if (hiddenLayer == null) {
            hiddenLayer = missionsBattleMapWidget.createLayer(MapManager.HIDDEN_LAYER);

        }
    }

    private void printPath(List<PathCell> cellList) {

        // Logs each cell of a path as [x,y].
        for (PathCell pathCell : cellList) {
            Log.i("PATH", "[" + pathCell.getxPosition() + "," + pathCell.getyPosition() + "]");
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation. Yes ends the battle as a surrender, and no just closes the
        // dialog, so a back press alone never closes the screen.
        new AlertDialog.Builder(MissionsBattleActivity.this)
                .setTitle(getString(R.string.quit_battle_title))
                .setMessage(getString(R.string.quit_battle_body))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showBattleResult(BattleManager.FINISH_STATE.SURRENDER);
                    }
                }).create().show();
    }

    @Override
    public void onPreZoomIn() {

    }

    @Override
    public void onPostZoomIn() {

    }

    @Override
    public void onPreZoomOut() {

    }

    @Override
    public void onPostZoomOut() {

    }

    private void addClouds() {
        Drawable drawable1 = this.getResources().getDrawable(R.drawable.cloud_layer_1);
        // Places two cloud objects at fixed map positions on the clouds layer, and
        // runAnimateScreenThread makes them drift.
        cloudObject1 = new MapObject(CLOUD_OBJECT_1, drawable1, new Point(0, 600),
                PivotFactory.createPivotPoint(drawable1, PivotFactory.PivotPosition.PIVOT_CENTER), false, false, null, null);
        cloudsLayer.addMapObject(cloudObject1);
        Drawable drawable2 = this.getResources().getDrawable(R.drawable.cloud_layer_2);
        cloudObject2 = new MapObject(CLOUD_OBJECT_2, drawable2, new Point(3500, 1400),
                PivotFactory.createPivotPoint(drawable2, PivotFactory.PivotPosition.PIVOT_CENTER), false, false, null, null);
        cloudsLayer.addMapObject(cloudObject2);
    }

    private void runAnimateScreenThread() {
        // A new thread starts only when none exists or the last one has ended, so this method
        // never runs two at once.
        if (animationThread == null || (animationThread != null && animationThread.isAlive() == false)) {
            animationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loops until runAnimation is cleared or the thread is interrupted, taking one
                    // step every 20 ms.
                    while (runAnimation) {
                        isLeft = !isLeft;
                        cloudObject1CurrertPosition = new Point(cloudObject1.getPosition());
                        cloudObject1.moveTo(cloudObject1CurrertPosition.x + 1, cloudObject1CurrertPosition.y);

                        // The wrap check reads the position from before the move. At x 3501 the
                        // cloud is moved to 3502 and then straight back to 0.
                        if (cloudObject1CurrertPosition.x > 3500) {
                            cloudObject1.moveTo(0, cloudObject1CurrertPosition.y);
                        }

                        cloudObject2CurrertPosition = new Point(cloudObject2.getPosition());
                        cloudObject2.moveTo(cloudObject2CurrertPosition.x - 1, cloudObject2CurrertPosition.y);
                        // The second cloud drifts left and jumps to x 3500 once its earlier x has
                        // fallen below -800.
                        if (cloudObject2CurrertPosition.x < -800) {
                            cloudObject2.moveTo(3500, cloudObject2CurrertPosition.y);
                        }

                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }

                    }
                }
            });
            animationThread.start();
        }
    }


}
