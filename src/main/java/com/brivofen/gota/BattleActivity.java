/*
 * Runs one attack on another player's island. It builds a tile map with stacked layers, places the
 * enemy buildings, lets the player drop attack units by tapping board cells, and scores the
 * destruction until the round ends. onCreate builds the map and board, hands them to a
 * BattleManager, wires the UI and then loads enemies: either a fixed tutorial set or the
 * opponent's items from the attack service. Placing the enemies starts a periodic refresh loop
 * that drives own units and rescores the board. Every ending (time, surrender, all targets, no
 * units left) goes through showBattleResult, which acts once and leads to resultWaitRunner, where
 * army stats are updated, the attack is reported and experience is saved. Tutorial progress lives
 * in TutorialManager.onBoardingStep; steps 19 to 27 advance on card taps and map taps.
 */
package com.brivofen.gota;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brivofen.gota.action.engine.popup.TextPopup;
import com.brivofen.gota.action.landscapes.LandscapeFactory;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.BattleManager;
import com.brivofen.gota.storage.FontsManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.GeneralUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.utils.WheaterUtils;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.MapItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as both the map's zoom-event listener and its touch listener; the touch callback is where
 * units get deployed.
 */
public class BattleActivity extends AppCompatActivity implements MapEventsListener, OnMapTouchListener {

    private static final String SCREEN_NAME = "Battle";

    public static final String WHEATER = "WHEATER";
    private Typeface boldFont;

    private Button btnReturnHome;
    private Button btnAttack;
    /**
     * Id for the next deployed own unit. It starts at 60 and is incremented after every deploy in
     * onTouch; because it is static, the count carries over to later battles in the same process.
     */
    public static int myUnitObjectId = 60;
    /**
     * Shared id handed to BattleManager.markTarget and doUnitAction for the missile target marker.
     */
    public static int targetObjectId = 9001;

    private MapObject cloudObject1;
    private Point cloudObject1CurrertPosition;
    private boolean isLeft;
    private Point cloudObject2CurrertPosition;
    private MapObject cloudObject2;
    private int effectCounter = 0;
    private Button btnStartPause;
    private MapLayer targetLayer;
    private MapObject targetObject;
    private Drawable targetIcon;
    /**
     * Weather name from the WHEATER intent extra. Only the fetched-enemies path passes it to
     * addClouds; the tutorial path always uses CLEAR.
     */
    String wheaterType;
    private LinearLayout attackUnitsContainer;
    private Drawable mapIcon;
    private ImageView selectedImageView;
    private ProgressBar resorcesProgress;
    private TextView resourcesValue;
    private ProgressBar rankProgress;
    public static final int CLOUD_OBJECT_1 = 8001;
    public static final int CLOUD_OBJECT_2 = 8002;

    public static final String SURRENDER_TEXT = "SURRENDER";
    public static final String VICTORY = "Victory";
    public static final String DEFEAT = "Defeat";

    private TextView tvCountDown;
    private TextView tvGoldEarned;
    private TextView tvResultRank;
    private Animation step1Animation;
    private Handler handler;
    private Handler removeOptionsHandler;
    /**
     * Starts true so the refresh loop acts as soon as it begins. It is cleared by the pause
     * button, by resultWaitRunner and by the return-home button.
     */
    private boolean isRoundRunning = true;

    public Board battleBoard;
    public MapWidget battleMapWidget;
    private ArrayList<AnimationPopup> animationsPopups;
    private TextPopup mapObjectInfoPopup;
    private MapObject mapObject;
    private boolean runAnimation = true;
    private List<MapObject> mapObjectsToAnimate = new ArrayList<>();
    private LayoutInflater inflater;
    private MapLayer effectLayer;

    private MapLayer hiddenLayer;

    private AttackUnit selectedAttackUnit;

    private TextView tvInstruction;
    private Map<String, ArmyItem> enemiesMap = new HashMap<>();
    private Army mockEnemy = new Army();

    private BoardCell hqBoardCell;
    private Map<Object, Object> mapObjectsUnderAttack = new HashMap<>();
    /**
     * Set once, the first time a finished unit is seen while no unit cards remain, so
     * checkFinishNoUnitsRunnable is posted at most once.
     */
    private boolean isNoUnits = false;
    /**
     * maxScore is the sum over enemy objects of 2 per PRODUCTION and 1 per DEFENCE. currentScore
     * is recomputed from scratch on every tick by checkBattleScore and capped at maxScore.
     */
    private int maxScore = 0;
    private int currentScore = 0;

    private View containerLayout;
    private View llFooter;
    private View inBattleContainer;
    private View starsContainer;
    private View countDownTimerContainer;
    private FrameLayout resultContainer;
    private TextView tvBattleAction;
    private FrameLayout tvBattleActionContainer;
    private MapLayer myUnitsLayer;
    private BoardCell selectedBoardCell;
    private ImageView rankImage;
    /**
     * Maps a unit name to how many of that unit were lost; BattleManager fills it during the
     * round. At the end each entry is shown on the result panel and subtracted from the stored
     * army.
     */
    Map<String, Integer> destroyedAttackUnits = new HashMap<>();
    BattleManager battleManager = null;

    private View.OnClickListener oclBtnStartPause;
    private View.OnClickListener oclTvBattleAction;
    private View.OnClickListener oclBtnReturnHome;
    private BattleManager.FINISH_STATE finishState;
    /**
     * Stars from 0 to 3 reached so far. Only checkBattleScore raises it and only initBattleScore
     * resets it, so it never drops during a round.
     */
    private int finalStarsScore;
    private MapLayer cloudsLayer;
    /**
     * Snapshot of the army's units, taken the first time the cards are built. Deploys decrement
     * this copy, while the stored army loses units only at the end through destroyedAttackUnits.
     */
    private List<AttackUnit> armyAttackUnitsBeforeStart;
    private MapObject mapObjectPower;
    private MapObject deployMapObject;
    FrameLayout tutorialContainer;
    private View ivItem1Container;
    private View ivItem2Container;
    private View ivItem3Container;
    private MapLayer enemyUnitsLayer;
    private MapLayer enemiesLayer;
    private InterstitialAd mInterstitialAd;
    private Thread animationThread;

    /**
     * Makes showBattleResult act only once per screen, even though the refresh loop can keep
     * calling it after the round is already decided.
     */
    private boolean isRoundFinished = false;

    private Runnable checkFinishNoUnitsRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the battle as lost only if, after the delay, there are still no cards and the
            // score is below maxScore. A full score is left for checkBattleScore to report as
            // ALL_TARGETS_DESTROYED.
            if (attackUnitsContainer.getChildCount() == 0 && isNoUnits) {
                if (currentScore < maxScore)
                    showBattleResult(BattleManager.FINISH_STATE.ALL_UNITS_DESTROYED);
            }
        }
    };

    private Runnable removeOptions = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - triggerTimeRemoveOptions >= 3000) {
                battleBoard.clearDeployOptions();
            }
        }
    };

    /**
     * Builds the result panel and settles the battle. Only showBattleResult posts it, and its
     * guard means it runs at most once.
     */
    private Runnable resultWaitRunner = new Runnable() {
        @Override
        public void run() {
            // The round is stopped here rather than in showBattleResult, so units keep moving and
            // scoring during the RESULT_WAIT_MILISECONDS delay.
            isRoundRunning = false;
            moveUIToFront();
            MediaManager.getInstance().stop();
            TextView tvBattleResult = (TextView) findViewById(R.id.tvBattleResult);
            tvBattleAction.setVisibility(View.GONE);
            attackUnitsContainer.setVisibility(View.GONE);
            tvBattleActionContainer.setVisibility(View.GONE);
            setBattleResultStars(finalStarsScore);
            // The outcome text depends only on stars: one or more stars reads as victory, zero
            // stars as defeat.
            String battleResult = "";
            if (finalStarsScore > 0) {
                battleResult = getString(R.string.victory);
            } else {
                battleResult = getString(R.string.defeat);
            }

            // ALL_TARGETS_DESTROYED always credits a victory through applyVictory. TIME_IS_UP
            // credits one only when the outcome text equals VICTORY. SURRENDER and
            // ALL_UNITS_DESTROYED never credit one, whatever the stars.
            switch (finishState) {
                case ALL_TARGETS_DESTROYED:
                    tvBattleResult.setText(getString(R.string.victory));
                    tvResultRank.setText(getString(R.string.flawless_victory));
                    applyVictory();
                    MediaManager.getInstance().playFx(BattleActivity.this, MediaManager.FX_SUCCESS_2);
                    break;
                case TIME_IS_UP:
                    tvBattleResult.setText(battleResult);
                    tvResultRank.setText(battleResult.equals(VICTORY) ? getString(R.string.great_victory) : getString(R.string.fought_good));
                    if (battleResult.equals(VICTORY)) {
                        MediaManager.getInstance().playFx(BattleActivity.this, MediaManager.FX_SUCCESS_2);
                        applyVictory();
                    } else
                        MediaManager.getInstance().playFx(BattleActivity.this, MediaManager.FX_FAILURE);
                    break;
                case SURRENDER:
                    tvBattleResult.setText(getString(R.string.defeat));
                    tvResultRank.setText(getString(R.string.surrender_text));
                    MediaManager.getInstance().playFx(BattleActivity.this, MediaManager.FX_FAILURE);
                    break;
                case ALL_UNITS_DESTROYED:
                    tvBattleResult.setText(getString(R.string.defeat));
                    tvResultRank.setText(getString(R.string.try_better));
                    MediaManager.getInstance().playFx(BattleActivity.this, MediaManager.FX_FAILURE);
                    break;
            }

            resultContainer.setVisibility(View.VISIBLE);
            LinearLayout attackUnitsDestroyedContainer = (LinearLayout) findViewById(R.id.attackUnitsDestroyedContainer);

            // Each lost unit type gets a card showing its count (for example "x3"), and that same
            // count is removed from the stored army.
            for (String key : destroyedAttackUnits.keySet()) {
                View unit = inflater.inflate(R.layout.battle_attack_unit, null);
                ImageView imageView = (ImageView) unit.findViewById(R.id.imageView);
                Glide.with(BattleActivity.this).load(ImageUtils.getImageByName(key)).into(imageView);
                TextView amountValue = (TextView) unit.findViewById(R.id.amountValue);
                amountValue.setText("x" + String.valueOf(destroyedAttackUnits.get(key)));
                ImageView ivInfo = (ImageView) unit.findViewById(R.id.infoIcon);
                ivInfo.setVisibility(View.GONE);
                attackUnitsDestroyedContainer.addView(unit);

                destroyUnitsFromArmy(key, destroyedAttackUnits.get(key));
            }

            // These run after the switch, so on a credited victory updateArmyRank already sees the
            // incremented attack count, and the gold label shows the currentScore that
            // applyVictory added.
            updateEarnedGold();
            updateXpBar();
            updateArmyRank(battleResult);

            // Reports the outcome and the destroyed enemy items to the attack service. Both
            // callbacks call saveBattleExperiences, so the star XP is kept whether or not the
            // report succeeds.
            RemoteService.getInstance().getAttackServiceApi().attackArmy(ArmyManager.army.getAccessToken(), ArmyManager.selectedArmyToAttack.getId(), ArmyManager.army.getId(), battleResult.equals(VICTORY), getDestroyedMapItems(), new Callback<Attack>() {
                @Override
                public void success(Attack lastAttack, Response response) {
                    // The server's result is stored for later use; only a SUCCESS result also adds
                    // a war-log entry.
                    ArmyManager.lastAttack = lastAttack;
                    if (lastAttack.getAttackResult().equals(Attack.AttackResult.SUCCESS)) {
                        LogItem logItem = new LogItem(getString(R.string.attack_successful), getString(R.string.epic_victory), System.currentTimeMillis(), R.drawable.star);
                        WarLogManager.addLog(logItem, getApplicationContext());
                    }
                    saveBattleExperiences();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i("BattleMap", "put enemy map items failed! " + error.getMessage());
                    saveBattleExperiences();
                }
            });
        }
    };

    /**
     * Reposts itself every 50 ms until onDestroy removes it. Pausing or finishing only skips
     * doRoundAction; it does not stop the loop.
     */
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            if (isRoundRunning) {
                doRoundAction();
            }
            handler.postDelayed(this, BattleManager.REFRESH_MILISECONDS);
        }
    };

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The order matters. createMap sets battleBoard and battleMapWidget before BattleManager is
     * built from them. initUI must bind the views and progress bars that locateEnemyUnits then
     * uses through putEnemiesOnMap, initBattleScore and moveUIToFront.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_battle);

        getSupportActionBar().hide();
        wheaterType = getIntent().getStringExtra(WHEATER);
        inflater = LayoutInflater.from(this);
        boldFont = FontsManager.getBoldFont(this);

        createMap(savedInstanceState);

        battleManager = new BattleManager(battleBoard, battleMapWidget, animationsPopups);

        initUI();

        locateEnemyUnits();

        playBattleMusic();

        initAdmob();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    /**
     * Shows the "destroy the Headquarters" banner with a blinking icon for 5 seconds, then hides
     * it and starts the countdown. Only the fetched-enemies path calls this, so a tutorial battle
     * runs without a timer.
     */
    private void showInstruction() {

        final LinearLayout startInstructionContainer = (LinearLayout) findViewById(R.id.startInstructionContainer);
        final TextView tvStartInstruction = (TextView) findViewById(R.id.tvStartInstruction);
        final ImageView ivInstructionStart = (ImageView) findViewById(R.id.ivInstructionStart);

        tvStartInstruction.setTypeface(boldFont);
        tvStartInstruction.setText("Find and destroy the enemy Headquarters");

        startInstructionContainer.setVisibility(View.VISIBLE);
        AnimationTool.blink(ivInstructionStart, 400, 10);
        startInstructionContainer.bringToFront();
        startInstructionContainer.invalidate();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startInstructionContainer.setVisibility(View.GONE);
                tvStartInstruction.setVisibility(View.GONE);
                ivInstructionStart.setVisibility(View.GONE);
                // A screen already closed gets no countdown.
                if (!isDestroyed())
                    startCountDownTimer();
            }
        }, 5000);

    }

    /**
     * Loads an interstitial ad up front so showAdmob can display it when the player leaves.
     * Loading is asynchronous, and showAdmob shows the ad only once isLoaded is true.
     */
    private void initAdmob() {
        // Create an ad.
        mInterstitialAd = new InterstitialAd(this);
        String adId = "YOUR_AD_UNIT_ID";

        mInterstitialAd.setAdUnitId(adId);

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);
    }

    // whether running view animations can also be cancelled through animate()
    public static boolean canCancelAnimation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public void stopAnimation(final View v) {
        v.clearAnimation(); // for both the case above and below API 14
        if (canCancelAnimation()) {
            v.animate().cancel(); // API 14 and above
        }
    }

    /**
     * Cancels the current blink and hides all three card highlights, so each tutorial step starts
     * with none of them shown.
     */
    private void clearAnimations() {
        if (step1Animation != null)
            step1Animation.cancel();
        ivItem1Container.setVisibility(View.GONE);
        stopAnimation(ivItem1Container);

        ivItem2Container.setVisibility(View.GONE);
        stopAnimation(ivItem2Container);

        ivItem3Container.setVisibility(View.GONE);
        stopAnimation(ivItem3Container);

    }

    /**
     * Renders the current tutorial step. Odd steps 19, 21, 23 and 25 highlight a unit card to tap;
     * even steps 20, 22, 24 and 26 put a green marker on a fixed board cell and scroll to it. Each
     * step is logged as an action. This runs on resume and after every step change. Once the
     * HOME_BASE tutorial is done and the step is past 26, it opens the how-to-play dialog instead,
     * on every resume.
     */
    private void refreshTutorial() {
        clearAnimations();

        if (!TutorialManager.tutorialMap.get("HOME_BASE")) {
            tvInstruction = (TextView) findViewById(R.id.tvInstruction);
            if (TutorialManager.onBoardingStep == 19) {
                ivItem1Container.setVisibility(View.VISIBLE);
                tvInstruction.setText("Welcome to the battle field!\nDown below you can see your attack units.\nTap on the 'SU-57 Jet fighter'.");
                step1Animation = AnimationTool.blink(ivItem1Container, 500, 100);

                ActionLog action = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "19");
                ActionsLogManager.addActionLog(action, this);
            } else if (TutorialManager.onBoardingStep == 20) {
                ivItem1Container.setVisibility(View.VISIBLE);
                tvInstruction.setText("Great!\nTap on the green square to deploy your 'SU-57 Jet fighter'.\n");
                // The marker and the scroll both use the top-left point of board cell [10][5]; the
                // later steps use the same pattern with their own cells.
                Point point = battleBoard.getCells()
                    [10][5].getTopLeft();
                showTutorialDeploy(point.x, point.y);
                battleMapWidget.scrollMapTo(point);

                ActionLog action = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "20");
                ActionsLogManager.addActionLog(action, this);
            } else if (TutorialManager.onBoardingStep == 21) {
                ivItem2Container.setVisibility(View.VISIBLE);
                tvInstruction.setText("Spot on!\nJet Planes flies horizontally or vertically and throw bombs each x cells. Tap on the 'Spy'. \n");
                step1Animation = AnimationTool.blink(ivItem2Container, 500, 100);

                ActionLog action = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "21");
                ActionsLogManager.addActionLog(action, this);
            } else if (TutorialManager.onBoardingStep == 22) {
                tvInstruction.setText("Great!\nSpies discover hidden units. Tap on the green square to deploy your 'Spy'.\n");
                Point point = battleBoard.getCells()
                    [10][6].getTopLeft();
                showTutorialDeploy(point.x, point.y);
                battleMapWidget.scrollMapTo(point);

                ActionLog action = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "22");
                ActionsLogManager.addActionLog(action, this);
            } else if (TutorialManager.onBoardingStep == 23) {
                ivItem1Container.setVisibility(View.VISIBLE);
                tvInstruction.setText("The bunker killed your spy!\nLet's destroy the bunker...Tap on the 'Musudan Missile'.");
                step1Animation = AnimationTool.blink(ivItem1Container, 500, 100);

                ActionLog action = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "23");
                ActionsLogManager.addActionLog(action, this);
            } else if (TutorialManager.onBoardingStep == 24) {
                tvInstruction.setText("All right!\nMissiles are accurate but doesn't reveal hidden units.\nTap on the green square to target the bunker.");
                Point point = battleBoard.getCells()
                    [12][6].getTopLeft();
                showTutorialDeploy(point.x, point.y);
                battleMapWidget.scrollMapTo(point);

                ActionLog action = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "24");
                ActionsLogManager.addActionLog(action, this);
            } else if (TutorialManager.onBoardingStep == 25) {
                ivItem3Container.setVisibility(View.VISIBLE);
                tvInstruction.setText("Nice Work!\nYou have destroyed the bunker!\nNow finish the job. Tap on the 'Parachuter'.");
                step1Animation = AnimationTool.blink(ivItem3Container, 500, 100);
                ivItem3Container.bringToFront();
                ivItem3Container.invalidate();

                ActionLog action = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "25");
                ActionsLogManager.addActionLog(action, this);
            } else if (TutorialManager.onBoardingStep == 26) {
                tvInstruction.setText("Commander, Let's blow the Headquarters away and win the battle.\nTap on the green square to destroy the Headquarters.");
                Point point = battleBoard.getCells()
                    [12][7].getTopLeft();
                showTutorialDeploy(point.x, point.y);
                battleMapWidget.scrollMapTo(point);

                ActionLog action = new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial", "26");
                ActionsLogManager.addActionLog(action, this);
            }
        } else {
            if (TutorialManager.onBoardingStep > 26) {
                DialogManager.openHowToPlayInBattleDialog(getLayoutInflater(), this);
            }
        }
    }

    /**
     * Keeps at most one deploy marker. Any previous marker is removed from the effects layer
     * before a new green box, labelled "deploy_x,y", is added at the point.
     */
    private void showTutorialDeploy(int x, int y) {
        if (deployMapObject != null) {
            effectLayer.removeMapObject(deployMapObject.getId());
        }
        Drawable deployDrawable = getResources().getDrawable(R.drawable.board_grid_box_green);
        deployMapObject = new MapObject(effectLayer, deployDrawable, new Point(x, y),
                PivotFactory.createPivotPoint(deployDrawable, PivotFactory.PivotPosition.PIVOT_CENTER), false, false, "deploy_" + x + "," + y, "DEPLOY_TUTORIAL_INDICATION");
        effectLayer.addMapObject(deployMapObject);
    }

    private void playBattleMusic() {
        MediaManager.getInstance().play(this, MediaManager.TRACK2_BATTLE, 0.1f, 0.1f);
    }

    /**
     * Example: the tutorial set has three PRODUCTION items and one DEFENCE item, so maxScore is
     * 3×2+1 = 7, which becomes the max of both progress bars. With no PRODUCTION or DEFENCE
     * enemies maxScore stays 0, and the first checkBattleScore tick already counts as all targets
     * destroyed.
     */
    private void initBattleScore() {
        maxScore = 0;
        finalStarsScore = 0;
        for (int i = 0; i < battleMapWidget.getLayerById(MapManager.ENEMY_UNITS_LAYER).getMapObjectCount(); i++) {
            MapObject mapObject = battleMapWidget.getLayerById(MapManager.ENEMY_UNITS_LAYER).getMapObjectByIndex(i);
            if (mapObject.getType().equals("PRODUCTION")) {
                maxScore += 2;
            } else if (mapObject.getType().equals("DEFENCE")) {
                maxScore += 1;
            }
        }

        rankProgress.setMax(maxScore);
        resorcesProgress.setMax(maxScore);
        Log.i("SCORE", "Max Score: " + String.valueOf(maxScore));
    }

    /**
     * Counts down from BATTLE_LENGTH_IN_MS, updating the label once a second, and ends the round
     * as TIME_IS_UP when it finishes. The timer is kept in a field so that showBattleResult and
     * onDestroy can cancel it.
     */
    private void startCountDownTimer() {
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        tvCountDown.setTypeface(boldFont);
        tvCountDown.setShadowLayer(7, 0, 0, Color.BLACK);

        long attackDuration = BattleManager.BATTLE_LENGTH_IN_MS;

        // players still in the tutorial with at most one successful attack get a longer round
        if (!TutorialManager.tutorialMap.get("HOME_BASE")
                && ArmyManager.army.getTotalSuccessfullAttacks() <= 1)
            attackDuration = BattleManager.TUTORIAL_BATTLE_LENGTH_IN_MS;

        countDownTimer = new CountDownTimer(attackDuration, 1000) {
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

    private CountDownTimer countDownTimer;

    /**
     * initListeners has to run first, because createAttackUnitsSelection attaches
     * oclAttackUnitClick to every card and the listener would still be null otherwise.
     */
    private void initUI() {
        initListeners();

        createAttackUnitsSelection();

        llFooter = findViewById(R.id.llFooter);
        inBattleContainer = findViewById(R.id.inBattleContainer);
        starsContainer = findViewById(R.id.starsContainer);
        countDownTimerContainer = findViewById(R.id.countDownTimerContainer);
        resultContainer = (FrameLayout) findViewById(R.id.resultContainer);
        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);

        ivItem1Container = findViewById(R.id.ivItem1Container);
        ivItem2Container = findViewById(R.id.ivItem2Container);
        ivItem3Container = findViewById(R.id.ivItem3Container);
    }

    /**
     * Rebuilds the unit cards from the snapshot. It is called again after every deploy, so the
     * counts refresh and spent units disappear.
     */
    private void createAttackUnitsSelection() {
        attackUnitsContainer = (LinearLayout) findViewById(R.id.attackUnitsContainer);
        attackUnitsContainer.removeAllViews();

        // The snapshot is taken only once, so later rebuilds show the remaining amounts after
        // deploys instead of resetting to the army's stored amounts.
        if (armyAttackUnitsBeforeStart == null) {
            armyAttackUnitsBeforeStart = new ArrayList<>();
            for (AttackUnit attackUnit : ArmyManager.army.getAttackUnits()) {
                armyAttackUnitsBeforeStart.add(attackUnit.selectiveClone());
            }
        }

        for (AttackUnit attackUnit : armyAttackUnitsBeforeStart) {
            // Units with nothing left get no card; this is how the container ends up empty once
            // everything has been used.
            if (attackUnit.getAmount() <= 0)
                continue;
            View unit = inflater.inflate(R.layout.battle_attack_unit, null);
            ImageView imageView = (ImageView) unit.findViewById(R.id.imageView);
            Glide.with(this).load(ImageUtils.getImageByName(attackUnit.getName())).into(imageView);
            // The name stored as the content description is the key that the click listener and
            // onTouch use to find the unit and its images.
            imageView.setContentDescription(attackUnit.getName());
            imageView.setOnClickListener(oclAttackUnitClick);
            TextView amountValue = (TextView) unit.findViewById(R.id.amountValue);
            amountValue.setText("x" + attackUnit.getAmount());
            ImageView ivInfo = (ImageView) unit.findViewById(R.id.infoIcon);
            ivInfo.setVisibility(View.GONE);
            amountValue.setShadowLayer(7, 0, 0, Color.BLACK);
            unit.setTag(attackUnit);

            attackUnitsContainer.addView(unit);
        }
    }

    private View.OnClickListener oclAttackUnitClick;

    private void initListeners() {

        // Clears the tint from all cards, tints the tapped one green and looks up its snapshot
        // unit by name. The four tutorial checks run one after another, but each advance lands on
        // an even step that no later check matches, so one tap moves the tutorial at most one
        // step.
        oclAttackUnitClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                battleManager.removeSelectionFromAttackUnits(attackUnitsContainer);

                selectedImageView = (ImageView) v;
                selectedImageView.setColorFilter(0xff00cc66, PorterDuff.Mode.MULTIPLY);

                selectedAttackUnit = battleManager.getAttackUnitByNameBeforeStart(selectedImageView.getContentDescription().toString(), armyAttackUnitsBeforeStart);
                battleManager.isPlaneAttack(selectedAttackUnit.getName());

                if (TutorialManager.onBoardingStep == 19) {
                    TutorialManager.onBoardingStep = 20;
                    refreshTutorial();
                }

                if (TutorialManager.onBoardingStep == 21) {
                    TutorialManager.onBoardingStep = 22;
                    refreshTutorial();
                }

                if (TutorialManager.onBoardingStep == 23) {
                    TutorialManager.onBoardingStep = 24;
                    refreshTutorial();
                }

                if (TutorialManager.onBoardingStep == 25) {
                    TutorialManager.onBoardingStep = 26;
                    refreshTutorial();
                }
            }
        };

        // Toggles the round using the button's own text: "START" resumes and relabels the button
        // "PAUSE", any other text pauses. Pausing only stops doRoundAction; the countdown keeps
        // running.
        oclBtnStartPause = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                battleManager.removeSelectionFromAttackUnits(attackUnitsContainer);

                if (btnStartPause.getText().equals("START")) {
                    btnStartPause.setText("PAUSE");
                    isRoundRunning = true;
                } else {
                    btnStartPause.setText("START");
                    isRoundRunning = false;
                }
            }
        };

        // The label is set to SURRENDER_TEXT in initListeners, so a tap surrenders. The TIME_IS_UP
        // branch is taken only if that text is changed elsewhere.
        oclTvBattleAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvBattleAction.getText().equals(SURRENDER_TEXT)) {
                    showBattleResult(BattleManager.FINISH_STATE.SURRENDER);
                } else {
                    showBattleResult(BattleManager.FINISH_STATE.TIME_IS_UP);
                }
            }
        };

        // The layers are removed and the round stopped before finishing, so refresh ticks in the
        // meantime do nothing. The ad appears only if it has already loaded.
        oclBtnReturnHome = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                battleMapWidget.removeAllLayers();
                isRoundRunning = false;
                // Show the ad if it's ready.

                showAdmob();

                finish();
            }
        };

        btnStartPause = (Button) findViewById(R.id.btnStartPause);
        btnStartPause.setOnClickListener(oclBtnStartPause);

        tvBattleAction = (TextView) findViewById(R.id.tvBattleAction);
        tvBattleAction.setText(SURRENDER_TEXT);
        tvBattleActionContainer = (FrameLayout) findViewById(R.id.tvBattleActionContainer);
        tvBattleActionContainer.setOnClickListener(oclTvBattleAction);

        btnReturnHome = (Button) findViewById(R.id.btnReturnHome);
        btnReturnHome.setOnClickListener(oclBtnReturnHome);

        rankProgress = (ProgressBar) findViewById(R.id.rankProgress);

        resorcesProgress = (ProgressBar) findViewById(R.id.resorcesProgress);
        resourcesValue = (TextView) findViewById(R.id.resourcesValue);

        tvResultRank = (TextView) findViewById(R.id.tvResultRank);

    }

    private void showAdmob() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Single entry point for ending a battle. The first call records the state, stops the
     * countdown and hides the surrender button and unit cards; later calls return at once.
     * Destruction outcomes wait RESULT_WAIT_MILISECONDS before resultWaitRunner runs, while
     * time-up and surrender post it with no delay, so it still runs after the current event rather
     * than inside it.
     */
    private void showBattleResult(BattleManager.FINISH_STATE finishState) {

        if (isRoundFinished)
            return;

        this.finishState = finishState;
        isRoundFinished = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tvBattleActionContainer.setVisibility(View.GONE);
        attackUnitsContainer.setVisibility(View.GONE);

        if (finishState == BattleManager.FINISH_STATE.ALL_TARGETS_DESTROYED || finishState == BattleManager.FINISH_STATE.ALL_UNITS_DESTROYED) {
            new Handler().postDelayed(resultWaitRunner, BattleManager.RESULT_WAIT_MILISECONDS);
        } else {
            new Handler().postDelayed(resultWaitRunner, 0);
        }
    }

    private void updateEarnedGold() {
        tvGoldEarned = (TextView) findViewById(R.id.tvGoldEarned);
        tvGoldEarned.setText("+" + currentScore);
    }

    /**
     * Counts one more successful attack and adds the score to resources, capped at
     * getMaxResourcesAllowed. Example: resources of 990, a score of 7 and a cap of 995 give 995
     * instead of 997. The army is saved locally right away.
     */
    private void applyVictory() {
        ArmyManager.army.setTotalSuccessfullAttacks(ArmyManager.army.getTotalSuccessfullAttacks() + 1);
        if (ArmyManager.army.getResources() + currentScore > ArmyManager.getMaxResourcesAllowed()) {
            ArmyManager.army.setResources(ArmyManager.getMaxResourcesAllowed());
        } else {
            ArmyManager.army.setResources(ArmyManager.army.getResources() + currentScore);
        }

        ArmyManager.saveArmyOnLocal(BattleActivity.this);
    }

    /**
     * Adds XP_STAR_REWARD per star to battle experience and saves the army. Both server callbacks
     * call this, so the reward does not depend on the report getting through.
     */
    private void saveBattleExperiences() {
        ArmyManager.army.setBattleExperience(ArmyManager.army.getBattleExperience() + finalStarsScore * BattleManager.XP_STAR_REWARD);
        ArmyManager.saveArmyOnLocal(BattleActivity.this);
    }

    /**
     * Shows the attack count, with " (+1)" appended when the outcome text equals VICTORY. It also
     * shows the current and next rank images, and progress toward the next rank as a percentage of
     * getNextAggressiveRankValue.
     */
    private void updateArmyRank(String battleResult) {

        TextView attacksValue = (TextView) findViewById(R.id.attacksValue);

        if (battleResult.equals(VICTORY))
            attacksValue.setText(String.valueOf(ArmyManager.army.getTotalSuccessfullAttacks()) + " (+1)");
        else
            attacksValue.setText(String.valueOf(ArmyManager.army.getTotalSuccessfullAttacks()));

        int progressValue = MathUtils.getPercentage(ArmyManager.army.getTotalSuccessfullAttacks(), ArmyManager.getNextAggressiveRankValue());

        ImageView armyRankNow = (ImageView) findViewById(R.id.armyRankNow);
        armyRankNow.setImageResource(ArmyManager.getImageForArmyRank());

        ImageView armyRankNext = (ImageView) findViewById(R.id.armyRankNext);
        armyRankNext.setImageResource(ArmyManager.getImageForArmyRank(ArmyManager.army.getAggressiveRank() + 1));

        ProgressBar armyRankProgress = (ProgressBar) findViewById(R.id.armyRankProgress);
        armyRankProgress.setMax(100);
        armyRankProgress.setProgress(progressValue);

    }

    /**
     * Worth is refreshed first and then shown with the star reward added. For example, with 2
     * stars the label reads current worth plus 2 × XP_STAR_REWARD, and updateChange shows the
     * difference. The bar reuses rankProgress, whose max changes here from maxScore to 100.
     */
    private void updateXpBar() {
        TextView levelValue = (TextView) findViewById(R.id.levelValue);
        levelValue.setText(String.valueOf(ArmyManager.army.getLevel()));

        ArmyManager.updateWorth(BattleActivity.this);
        TextView worthValue = (TextView) findViewById(R.id.worthValue);
        TextView worthValueChange = (TextView) findViewById(R.id.worthValueChange);

        int worth = (int) (ArmyManager.army.getWorth() + finalStarsScore * BattleManager.XP_STAR_REWARD);
        worthValue.setText(worth + " xp ");

        GeneralUtils.updateChange(worth, ArmyManager.army.getWorth(), worthValueChange,
                false, true);

        int progressValue = MathUtils.getPercentage(ArmyManager.army.getWorth(), ArmyManager.getNextLevelWorth());
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.rankProgress);
        progressBar.setMax(100);
        progressBar.setProgress(progressValue);

    }

    /**
     * Subtracts from the first army unit with that name and clamps the result at zero, so owning 3
     * and losing 5 leaves 0. A name with no match changes nothing.
     */
    private void destroyUnitsFromArmy(String key, int amount) {
        for (AttackUnit attackUnit : ArmyManager.army.getAttackUnits()) {
            if (attackUnit.getName().equals(key)) {
                attackUnit.setAmount(attackUnit.getAmount() - amount);
                if (attackUnit.getAmount() < 0)
                    attackUnit.setAmount(0);
                break;
            }
        }
    }

    /**
     * Collects the MapItem behind every enemy object flagged as destroyed; this list is what the
     * attack report sends. It reuses the mapObject field as its loop variable.
     */
    private List<MapItem> getDestroyedMapItems() {
        List<MapItem> destroyed = new ArrayList<>();
        for (int i = 0; i < battleMapWidget.getLayerById(MapManager.ENEMY_UNITS_LAYER).getMapObjectCount(); i++) {
            mapObject = battleMapWidget.getLayerById(MapManager.ENEMY_UNITS_LAYER).getMapObjectByIndex(i);
            if (mapObject.isDestroyed) {
                destroyed.add(mapObject.mapItem);
            }
        }
        return destroyed;
    }

    /**
     * The handler doubles as a started flag, so a second call cannot start a second refresh loop.
     */
    public void doRefreshTimer() {
        if (handler != null) {
            return;
        }
        handler = new Handler();
        handler.postDelayed(refreshRunner, BattleManager.REFRESH_MILISECONDS);
    }

    /**
     * At tutorial step 18, a fixed set of four buildings is placed around the HQ, the step becomes
     * 19 and clear weather is used; the tutorial panel stays visible and no countdown starts. In
     * every other case the tutorial panel is hidden and the opponent's items are fetched from the
     * attack service.
     */
    private void locateEnemyUnits() {

        if (!TutorialManager.tutorialMap.get("HOME_BASE")
                && TutorialManager.onBoardingStep == 18) {
            List<MapItem> mapItems = new ArrayList<>();
            mapItems.add(new MapItem("Head Quarters", new com.brivofen.gota.vo.server.Point(1250, 550), "PRODUCTION", false));
            mapItems.add(new MapItem("Power Plant", new com.brivofen.gota.vo.server.Point(1050, 550), "PRODUCTION", false));
            mapItems.add(new MapItem("Resource Mine", new com.brivofen.gota.vo.server.Point(1450, 550), "PRODUCTION", false));
            mapItems.add(new MapItem("Bunker", new com.brivofen.gota.vo.server.Point(1250, 650), "DEFENCE", false));

            putEnemiesOnMap(mapItems);
            TutorialManager.onBoardingStep = 19;

            battleManager.addClouds(this, WheaterUtils.WHEATER_VISIBILITY_TYPE.CLEAR.name());
            moveUIToFront();

            return;
        }

        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        tutorialContainer.setVisibility(View.GONE);

        // On failure no enemies are placed, so initBattleScore, the refresh loop and the countdown
        // never start; the player is told and the screen closes.
        RemoteService.getInstance().getAttackServiceApi().getArmyMapItems(ArmyManager.army.getAccessToken(), ArmyManager.selectedArmyToAttack.getId(), new Callback<List<MapItem>>() {
            @Override
            public void success(List<MapItem> mapItems, Response response) {

                putEnemiesOnMap(mapItems);

                battleManager.addClouds(BattleActivity.this, wheaterType);
                moveUIToFront();

                showInstruction();

            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("BattleMap", "put enemy map items failed! " + error.getMessage());
                Toast.makeText(BattleActivity.this, getString(R.string.cant_get_enemies), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Turns each MapItem into a map object on the enemy layer, linked both ways with the board
     * cell under its location. Items with a " small_anim" image get an animation popup at their
     * location plus any correction, and a 1-pixel icon so that the popup carries the visuals.
     * Other items get a copy of their " small" image, scaled to their size correction or to
     * 160×160. Items without a " small" image get no map object. The method ends by computing
     * maxScore and starting the refresh loop.
     */
    private void putEnemiesOnMap(List<MapItem> mapItems) {
        // Object ids start at 3000 and go up by 2 for each placed item: 3000, 3002, 3004, and so
        // on. Skipped items use no id.
        int counter = 3000;
        Drawable mapIcon = null;
        AnimationPopup animationPopup = null;
        Drawable pixelIcon = getResources().getDrawable(R.drawable.pixel);

        for (MapItem enemy : mapItems) {

            Integer mapIconRes = ImageUtils.getImageByName(enemy.getName() + " small");
            Integer smallAnimation = ImageUtils.getImageByName(enemy.getName() + " small_anim");

            animationPopup = null;

            if (smallAnimation != null) {
                Point animationCorrection = ImageUtils.getAnimationCorrection(enemy.getName() + " small_anim");
                if (animationCorrection == null)
                    animationCorrection = new Point(0, 0);
                animationPopup = battleManager.showAnimation(
                        enemy.getLocation().x + animationCorrection.x,
                        enemy.getLocation().y + animationCorrection.y,
                        0, 0, smallAnimation, this, enemy.getName() + " small_anim", false);

                mapIcon = pixelIcon;
            }

            if (mapIconRes == null)
                continue;

            if (smallAnimation == null) {
                // mutate() on a fresh copy keeps later alpha or tint changes on this object from
                // affecting other drawables built from the same resource.
                mapIcon = getResources().getDrawable(mapIconRes).getConstantState().newDrawable().mutate();
                ImageUtils.LongPoint sizeCorrection = ImageUtils.getSizeCorrection(enemy.getName() + " small");
                if (sizeCorrection != null) {
                    mapIcon = ImageUtils.scaleImage(mapIcon, Integer.parseInt(sizeCorrection.x.toString()), Integer.parseInt(sizeCorrection.y.toString()), this);
                } else {
                    mapIcon = ImageUtils.scaleImage(mapIcon, 160, 160, this);
                }
            }

            BoardCell boardCell = battleBoard.getCell(enemy.getLocation().x, enemy.getLocation().y);

            MapObject mapObject = new MapObject(
                    counter,
                    mapIcon, boardCell.getTopLeft(),
                    PivotFactory.createPivotPoint(mapIcon, PivotFactory.PivotPosition.PIVOT_CENTER),
                    true, false, enemy.getName(), enemy.getType());

            mapObject.mapItem = enemy;
            mapObject.animationPopup = animationPopup;
            mapObject.boardCell = boardCell;

            // The back link lets code that only has a board cell find the enemy standing on it.
            boardCell.enemyMapObject = mapObject;

            Log.i("UNITS", "Unit: " + boardCell.enemyMapObject.label + " location [" + boardCell.getLocationInArray().x + "," + boardCell.getLocationInArray().y + "]");

            battleMapWidget.getLayerById(MapManager.ENEMY_UNITS_LAYER).addMapObject(mapObject);

            // The HQ cell is remembered separately. checkBattleScore gives the full score as soon
            // as the object labelled "Head Quarters" is destroyed.
            if (enemy.getName().equals("Head Quarters")) {
                hqBoardCell = battleBoard.getCell(enemy.getLocation().x, enemy.getLocation().y);
            }

            counter = counter + 2;
        }

        initBattleScore();
        doRefreshTimer();
        moveUIToFront();
    }

    /**
     * Raises every overlay above the map widget, one after another, so among siblings the later
     * ones end up on top and the surrender button is raised last. It is called after anything adds
     * map content and once per own unit on every tick.
     */
    private void moveUIToFront() {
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
        tutorialContainer.bringToFront();
        tutorialContainer.invalidate();
        tvBattleActionContainer.bringToFront();
        tvBattleActionContainer.invalidate();
    }

    /**
     * Redraws the current tutorial step each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshTutorial();
    }

    @Override
    protected void onDestroy() {
        // The refresh loop and the countdown end with the screen.
        if (handler != null)
            handler.removeCallbacks(refreshRunner);
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Deploys the selected unit on the tapped cell. It exits early for taps off the board, when no
     * card was chosen, when no units are left, and on terrain the unit cannot use, tinting the
     * card red in that last case. A Satelite Scan reveals hidden cells and is spent without
     * placing anything. Otherwise it builds a map object with a new id, a direction and, for
     * missiles, a target, and adds it to the own-units layer for the refresh loop to drive. It
     * then decrements the snapshot and rebuilds the cards.
     */
    @Override
    public void onTouch(MapWidget source, MapTouchedEvent evt) {

        int mapX = evt.getMapX();
        int mapY = evt.getMapY();
        selectedBoardCell = battleBoard.getCell(mapX, mapY);

        if (selectedBoardCell == null) {
            return;
        }

        // The null check comes first so selectedAttackUnit is never read before a card has been
        // tapped. After a rebuild the old card view is detached, but these fields still hold the
        // last choice, so further taps keep deploying that unit until its amount reaches zero.
        if (selectedImageView == null || selectedAttackUnit.getAmount() <= 0)
            return;

        // spies can't be deployed on surface type 2
        if (selectedAttackUnit.getName().equals("Spy")
                && LandscapeFactory.ISLAND_SURFACE[selectedBoardCell.getLocationInArray().y][selectedBoardCell.getLocationInArray().x] == 2) {
            // The surface table is indexed row first, [y][x]; the red tint marks the card as
            // refused for this cell.
            selectedImageView.setColorFilter(0xffcc0000, PorterDuff.Mode.MULTIPLY);
            return;
        }

        // sea attacks can't be deployed on surface type 1
        if (battleManager.isSeaAttack(selectedAttackUnit.getName())
                && LandscapeFactory.ISLAND_SURFACE[selectedBoardCell.getLocationInArray().y][selectedBoardCell.getLocationInArray().x] == 1) {
            selectedImageView.setColorFilter(0xffcc0000, PorterDuff.Mode.MULTIPLY);
            return;
        }

        // Only plane deploys advance tutorial step 20, and they also play the flying sound.
        if (battleManager.isPlaneAttack(selectedAttackUnit.getName())) {
            if (TutorialManager.onBoardingStep == 20) {
                TutorialManager.onBoardingStep = 21;
                refreshTutorial();
            }
            MediaManager.getInstance().playFx(this, MediaManager.FX_PLANE_FLY);
        }
        // Missiles place a target marker on the cell in addition to creating the unit object
        // below.
        if (battleManager.isMissileAttack(selectedAttackUnit.getName())) {
            battleManager.markTarget(selectedBoardCell, targetObjectId, targetIcon, targetObject, targetLayer, this);
            MediaManager.getInstance().playFx(this, MediaManager.FX_MISSILE_LAUNCH);
        }

        // The scan acts through both BattleManager and the board's hidden layer. It is spent like
        // any unit but returns before a map object is made, so it never enters the refresh loop.
        if (selectedAttackUnit.getName().equals("Satelite Scan")) {
            battleManager.revealHiddenGridCheckers();

            battleBoard.revealHiddenGridCheckers(hiddenLayer);
            selectedAttackUnit.setAmount(selectedAttackUnit.getAmount() - 1);
            createAttackUnitsSelection();
            return;
        }

        // Steps 22, 24 and 26 advance on any accepted deploy. Step 26 also clears the instruction
        // and hides the tutorial panel, because step 27 has no screen of its own.
        if (TutorialManager.onBoardingStep == 22) {
            TutorialManager.onBoardingStep = 23;
            refreshTutorial();
        }

        if (TutorialManager.onBoardingStep == 24) {
            TutorialManager.onBoardingStep = 25;
            refreshTutorial();
        }

        if (TutorialManager.onBoardingStep == 26) {

            tvInstruction.setText("");
            tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
            tutorialContainer.setVisibility(View.GONE);

            TutorialManager.onBoardingStep = 27;
            refreshTutorial();
        }

        String direction = battleManager.getDirection(selectedAttackUnit, selectedBoardCell);

        // A direction-specific animation named "<unit> small_anim<direction>" decides the look. If
        // it exists, the object gets the 1-pixel icon and the popup does the drawing; otherwise
        // the plain " small" image is used.
        Integer smallAnimation = ImageUtils.getImageByName(selectedImageView.getContentDescription().toString() + " small_anim" + direction);

        if (smallAnimation == null) {
            mapIcon = getResources().getDrawable(ImageUtils.getImageByName(selectedImageView.getContentDescription().toString() + " small"));
        } else {
            mapIcon = getResources().getDrawable(R.drawable.pixel);
        }

        mapObject = new MapObject(myUnitObjectId, mapIcon, selectedBoardCell.getTopLeft(),
                PivotFactory.createPivotPoint(mapIcon, PivotFactory.PivotPosition.PIVOT_CENTER),
                false, false, selectedImageView.getContentDescription().toString(), "ATTACK");

        ArmyManager.fillMapObjectUnitProperties(mapObject);

        mapObject.direction = direction;

        if (battleManager.isMissileAttack(selectedAttackUnit.getName())) {
            // The missile's target is stored as board indices rather than map pixels, with a step
            // count of zero.
            mapObject.targetLocation = new Point(selectedBoardCell.getLocationInArray().x, selectedBoardCell.getLocationInArray().y);
            mapObject.steps = 0;
        }

        if (smallAnimation != null && mapObject.direction != null) {
            Point animationCorrection = ImageUtils.getAnimationCorrection(selectedImageView.getContentDescription().toString() + " small_anim" + mapObject.direction);
            AnimationPopup animationPopup = battleManager.showAnimation(
                    selectedBoardCell.getTopLeft().x + animationCorrection.x,
                    selectedBoardCell.getTopLeft().y + animationCorrection.y,
                    0, 0, ImageUtils.getImageByName(selectedImageView.getContentDescription().toString() + " small_anim" + mapObject.direction), this, selectedImageView.getContentDescription().toString() + " small_anim" + mapObject.direction, false);
            animationPopup.getDrawable().setVisible(false, false);
            mapObject.animationPopup = animationPopup;
        }

        // Incremented after use, so each deployed unit gets its own id.
        myUnitObjectId++;

        if (myUnitsLayer == null) {
            myUnitsLayer = (MapLayer) battleMapWidget.getLayerById(MapManager.MY_UNITS_LAYER);
        }

        myUnitsLayer.addMapObject(mapObject);

        battleManager.handleUnitFx(mapObject, this);

        // Only the snapshot copy is decremented; the stored army changes at the end through
        // destroyedAttackUnits.
        selectedAttackUnit.setAmount(selectedAttackUnit.getAmount() - 1);
        createAttackUnitsSelection();

        Log.i("DEPLOY", "unit deployed: " + selectedImageView.getContentDescription().toString());

        battleManager.destroyAttackUnit(mapObject, destroyedAttackUnits, false);
    }

    /**
     * One tick: move and resolve own units first, then rescore. The rescore may end the battle.
     */
    private void doRoundAction() {
        doBattleAction();
        checkBattleScore();
    }

    /**
     * For each own unit, refreshes its board cell from its current map position. A unit that is
     * destroyed, inactive or has reached its target is hidden; any other unit is handed to
     * BattleManager for its next move. Finished units stay in the layer with alpha 0, so they are
     * revisited on every tick.
     */
    private void doBattleAction() {
        MapObject myUnit;
        for (int i = 0; i < myUnitsLayer.getMapObjectCount(); i++) {
            myUnit = myUnitsLayer.getMapObjectByIndex(i);
            myUnit.boardCell = battleBoard.getCell(myUnit.getPosition().x, myUnit.getPosition().y);

            if (myUnit.isDestroyed || !myUnit.isActive || myUnit.reachedTarget) {
                myUnit.getDrawable().setAlpha(0);
                if (myUnit.animationPopup != null)
                    myUnit.animationPopup.hide();
                // The out-of-units check is armed only once a unit has finished and no cards
                // remain. The 4-second delay lets units that are still running change the score
                // before the check decides.
                if (attackUnitsContainer.getChildCount() == 0 && !isNoUnits) {
                    isNoUnits = true;
                    new Handler().postDelayed(checkFinishNoUnitsRunnable, 4000);
                }
            } else {
                battleManager.doUnitAction(myUnit, effectCounter, effectLayer, destroyedAttackUnits, hiddenLayer, mapIcon, myUnitObjectId, myUnitsLayer, selectedBoardCell, targetObjectId, targetIcon, targetObject, targetLayer, this);
            }

            moveUIToFront();
        }
    }

    /**
     * Rescores from the destroyed enemy objects on every tick: PRODUCTION counts 2, DEFENCE counts
     * 1, and a destroyed "Head Quarters" jumps straight to maxScore. Example with maxScore 7,
     * where third is 2: a destroyed bunker (1) earns no star, adding a power plant (3) earns one
     * star, a second production building (5) earns two, and 7 earns three and ends the battle as
     * ALL_TARGETS_DESTROYED.
     */
    private void checkBattleScore() {

        currentScore = 0;
        for (int i = 0; i < battleMapWidget.getLayerById(MapManager.ENEMY_UNITS_LAYER).getMapObjectCount(); i++) {
            MapObject mapObject = battleMapWidget.getLayerById(MapManager.ENEMY_UNITS_LAYER).getMapObjectByIndex(i);
            if (mapObject.isDestroyed) {

                if (mapObject.getLabel().equals("Head Quarters")) {
                    currentScore = maxScore;
                } else if (mapObject.getType().equals("PRODUCTION")) {
                    currentScore += 2;
                } else if (mapObject.getType().equals("DEFENCE")) {
                    currentScore += 1;
                }
            }
        }

        // The cap is needed because the HQ sets the score to maxScore, and objects later in the
        // loop can still add to it.
        if (currentScore > maxScore)
            currentScore = maxScore;

        rankProgress.setProgress(currentScore);
        resorcesProgress.setProgress(currentScore);

        resourcesValue.setText(String.valueOf(currentScore) + "/" + maxScore);

        Log.i("SCORE", "Current Score: " + String.valueOf(currentScore));

        // Integer division applies. With maxScore 4, third is 1, so the first star needs 2 points
        // and the second needs 3.
        int third = maxScore / 3;
        if (currentScore > third) {
            ImageView ivStarProgress1 = (ImageView) findViewById(R.id.ivStarProgress1);
            ivStarProgress1.setImageResource(R.drawable.star);
            ImageView ivStarResult1 = (ImageView) findViewById(R.id.ivStarResult1);
            ivStarResult1.setImageResource(R.drawable.star);
            finalStarsScore = 1;
        }
        if (currentScore > third * 2) {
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
     * Lights the stars up to the given count; zero darkens all three.
     */
    private void setBattleResultStars(int stars) {

        ImageView ivStar1 = (ImageView) findViewById(R.id.ivStarResult1);
        ImageView ivStar2 = (ImageView) findViewById(R.id.ivStarResult2);
        ImageView ivStar3 = (ImageView) findViewById(R.id.ivStarResult3);

        if (stars >= 1)
            ivStar1.setImageResource(R.drawable.star);
        if (stars >= 2)
            ivStar2.setImageResource(R.drawable.star);
        if (stars >= 3)
            ivStar3.setImageResource(R.drawable.star);

        if (stars == 0) {
            ivStar1.setImageResource(R.drawable.star_dark);
            ivStar2.setImageResource(R.drawable.star_dark);
            ivStar3.setImageResource(R.drawable.star_dark);
        }
    }

    /**
     * initBoard has to follow initMap, because the Board is constructed with the widget and the
     * layers that initMap sets up.
     */
    private void createMap(Bundle savedInstanceState) {
        initMap(savedInstanceState);
        initBoard();

        battleMapWidget.setOnMapTouchListener(this);
        battleMapWidget.addMapEventsListener(this);
        battleMapWidget.setOnMapScrolledListener(new OnMapScrollListener() {
            @Override
            public void onScrolledEvent(MapWidget mapWidget, MapScrolledEvent event) {
                battleManager.handleOnMapScroll(mapWidget, event);
            }
        });

        battleBoard.drawGrid();
    }

    private void initBoard() {
        battleBoard = new Board(MapManager.BOARD_MEDIUM_WIDTH, MapManager.BOARD_MEDIUM_HEIGHT, MapManager.CELL_SIZE, LandscapeFactory.ISLAND_SURFACE, this, battleMapWidget);
    }

    /**
     * Creates the widget only if none exists yet, and configures it with zoom limited to levels 11
     * to 14 and fling and pinch zoom turned off. An existing widget is detached from its old
     * parent and added to mainLayout again. Either way, the layers are fetched or created
     * afterwards.
     */
    private void initMap(Bundle savedInstanceState) {
        if (battleMapWidget == null) {
            battleMapWidget = new MapWidget(savedInstanceState, this, "island", 12);
            battleMapWidget.setId(MapManager.BATTLE_MAP_ID);

            LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
            mainLayout.addView(battleMapWidget);

            battleMapWidget.getConfig().setFlingEnabled(false);
            battleMapWidget.getConfig().setPinchZoomEnabled(false);
            battleMapWidget.getConfig().setMapCenteringEnabled(true);
            battleMapWidget.getConfig().setMaxZoomLevelLimit(14);
            battleMapWidget.getConfig().setMinZoomLevelLimit(11);
            battleMapWidget.getConfig().setSoftwareZoomEnabled(false);
            battleMapWidget.getConfig().setZoomBtnsVisible(false);
            battleMapWidget.setScale(1f);
            battleMapWidget.setMaxZoomLevel(14);
            battleMapWidget.setUseSoftwareZoom(true);
            battleMapWidget.setBackgroundColor(Color.WHITE);

        } else {
            LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
            if (battleMapWidget.getParent() != null) {
                ViewGroup viewGroup = ((ViewGroup) battleMapWidget.getParent());
                viewGroup.removeView(battleMapWidget);
            }
            mainLayout.addView(battleMapWidget);
        }

        initLayers();
    }

    /**
     * Each layer is looked up first and created only if it is missing, so calling this on a reused
     * widget does not add duplicate layers.
     */
    private void initLayers() {
        enemyUnitsLayer = (MapLayer) battleMapWidget.getLayerById(MapManager.ENEMY_UNITS_LAYER);
        if (enemyUnitsLayer == null)
            enemyUnitsLayer = battleMapWidget.createLayer(MapManager.ENEMY_UNITS_LAYER);
        myUnitsLayer = (MapLayer) battleMapWidget.getLayerById(MapManager.MY_UNITS_LAYER);
        if (myUnitsLayer == null)
            myUnitsLayer = battleMapWidget.createLayer(MapManager.MY_UNITS_LAYER);
        targetLayer = (MapLayer) battleMapWidget.getLayerById(MapManager.TARGET_LAYER);
        if (targetLayer == null)
            targetLayer = battleMapWidget.createLayer(MapManager.TARGET_LAYER);
        cloudsLayer = (MapLayer) battleMapWidget.getLayerById(MapManager.CLOUDS_LAYER);
        if (cloudsLayer == null)
            cloudsLayer = battleMapWidget.createLayer(MapManager.CLOUDS_LAYER);
        effectLayer = (MapLayer) battleMapWidget.getLayerById(MapManager.EFFECTS_LAYER);
        if (effectLayer == null)
            effectLayer = battleMapWidget.createLayer(MapManager.EFFECTS_LAYER);
        hiddenLayer = (MapLayer) battleMapWidget.getLayerById(MapManager.HIDDEN_LAYER);
        if (hiddenLayer == null)
            hiddenLayer = battleMapWidget.createLayer(MapManager.HIDDEN_LAYER);
    }

    /**
     * Hides the object info popup before a zoom, in either direction.
     */
    @Override
    public void onPreZoomIn() {
        if (mapObjectInfoPopup != null) {
            mapObjectInfoPopup.hide();
        }
    }

    @Override
    public void onPreZoomOut() {
        if (mapObjectInfoPopup != null) {
            mapObjectInfoPopup.hide();
        }
    }

    @Override
    public void onPostZoomIn() {

    }

    @Override
    public void onPostZoomOut() {

    }

    private String getMapObjectTooltip(MapObject mapObject) {
        StringBuilder tooltip = new StringBuilder();

        tooltip.append(mapObject.getLabel());
        tooltip.append("\n");
        tooltip.append(mapObject.status);

        return tooltip.toString();
    }

    private void printPath(List<PathCell> path) {
        for (PathCell pathCell : path) {
            Log.i("PATH", "[" + pathCell.getxPosition() + "," + pathCell.getyPosition() + "]");
        }
    }

    private long triggerTimeRemoveOptions;

    /**
     * Asks for confirmation; answering yes surrenders through showBattleResult. That shows the
     * result panel instead of closing the screen, so leaving still goes through the return-home
     * button.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.quit_battle_title))
                .setMessage(getString(R.string.quit_battle_body))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showBattleResult(BattleManager.FINISH_STATE.SURRENDER);
                    }
                }).create().show();
    }

    private void addClouds() {

        Drawable drawable1 = getResources().getDrawable(R.drawable.cloud_layer_1);
        cloudObject1 = new MapObject(CLOUD_OBJECT_1, drawable1, new Point(0, 600),
                PivotFactory.createPivotPoint(drawable1, PivotFactory.PivotPosition.PIVOT_CENTER),
                false, false, null, null);
        cloudsLayer.addMapObject(cloudObject1);

        Drawable drawable2 = getResources().getDrawable(R.drawable.cloud_layer_2);
        cloudObject2 = new MapObject(CLOUD_OBJECT_2, drawable2, new Point(3500, 1400),
                PivotFactory.createPivotPoint(drawable2, PivotFactory.PivotPosition.PIVOT_CENTER),
                false, false, null, null);
        cloudsLayer.addMapObject(cloudObject2);

    }

    private void runAnimateScreenThread() {
        if (animationThread == null || !animationThread.isAlive()) {
            animationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (runAnimation) {
                        isLeft = !isLeft;
                        cloudObject1CurrertPosition = new Point(cloudObject1.getPosition());
                        cloudObject1.moveTo(cloudObject1CurrertPosition.x + 1, cloudObject1CurrertPosition.y);
                        if (cloudObject1CurrertPosition.x > 3500) {
                            cloudObject1.moveTo(0, cloudObject1CurrertPosition.y);
                        }

                        cloudObject2CurrertPosition = new Point(cloudObject2.getPosition());
                        cloudObject2.moveTo(cloudObject2CurrertPosition.x - 1, cloudObject2CurrertPosition.y);
                        if (cloudObject2CurrertPosition.x < -800) {
                            cloudObject2.moveTo(3500, cloudObject2CurrertPosition.y);
                        }
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            });
            animationThread.start();
        }
    }

}
