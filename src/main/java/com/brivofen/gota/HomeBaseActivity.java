package com.brivofen.gota;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapLayer;
import com.ls.widgets.map.model.MapObject;
import com.ls.widgets.map.utils.PivotFactory;
import com.brivofen.gota.action.engine.Board;
import com.brivofen.gota.action.engine.BoardCell;
import com.brivofen.gota.action.engine.MapManager;
import com.brivofen.gota.action.landscapes.LandscapeFactory;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.RewardManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.Reward;
import com.brivofen.gota.vo.server.Unit;

import java.util.ArrayList;
import java.util.Map;

/**
 * The base the game returns to: the army's buildings on the world board, the buttons to the other
 * screens, placing the building chosen in Production or Defense, finishing its build, and the
 * onboarding steps the other screens leave out.
 */
public class HomeBaseActivity extends AppCompatActivity implements OnMapTouchListener {

    private static final long REFRESH_MILISECONDS = 1000;

    private MapLayer buildingsLayer;
    private TextView tvInstruction;
    private boolean bonusShown;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home_base);
        getSupportActionBar().hide();
        tvInstruction = (TextView) findViewById(R.id.tvInstruction);

        MapManager.worldMapWidget = new MapWidget(savedInstanceState, this, MapManager.WORLD, 12);
        ((LinearLayout) findViewById(R.id.mainLayout)).addView(MapManager.worldMapWidget);
        MapManager.worldMapWidget.setOnMapTouchListener(this);
        MapManager.worldBoard = new Board(MapManager.BOARD_LARGE_WIDTH, MapManager.BOARD_LARGE_HEIGHT,
                MapManager.CELL_SIZE, LandscapeFactory.WORLD_SURFACE, this, MapManager.worldMapWidget);
        MapManager.worldBoard.drawGrid();
        buildingsLayer = MapManager.worldMapWidget.createLayer(MapManager.UNITS_LAYER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the training camp battle (step 27): the onboarding is over.
        if (isOnBoarding() && TutorialManager.onBoardingStep >= 27) {
            TutorialManager.tutorialMap.put(TutorialManager.HOME_BASE, true);
            TutorialManager.saveOnLocal(this);
        }
        drawMapItems();
        applyAttacks();
        ArmyManager.updateWorth(this);
        ArmyManager.checkLevel(this, getLayoutInflater(), null, false, null);
        ArmyManager.checkArmyRank(this, getLayoutInflater(), null, null);
        ArmyManager.saveArmyOnLocal(this);
        if (!isOnBoarding() && !TutorialManager.tutorialMap.get(TutorialManager.BONUS_AND_FB) && !bonusShown) {
            bonusShown = true;
            DialogManager.openBonusAndFbDialog(getLayoutInflater(), this);
        }
        refreshInstruction();
        handler.postDelayed(refreshRunner, REFRESH_MILISECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunner);
    }

    /**
     * Every second while resumed, a production or defence build whose time is up (or finish now,
     * or the first run) loses its counter and is charged by finishBuilding.
     */
    private final Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            if (CountersManager.buildCounters != null) {
                for (BuildCounter counter : new ArrayList<>(CountersManager.buildCounters.values())) {
                    if (!counter.getType().equals(CountersManager.ATTACK)
                            && (System.currentTimeMillis() - counter.getStartTime() >= counter.getUnit().getBuildTime()
                            || counter.isFinishNow() || TutorialManager.isFirstTime)) {
                        CountersManager.deleteBuildCounter(counter);
                        ArmyManager.finishBuilding(counter.getUnit(), HomeBaseActivity.this, counter.getBuildAmount());
                    }
                }
            }
            handler.postDelayed(this, REFRESH_MILISECONDS);
        }
    };

    private boolean isOnBoarding() {
        return !TutorialManager.tutorialMap.get(TutorialManager.HOME_BASE);
    }

    private void drawMapItems() {
        buildingsLayer.clearAll();
        for (BoardCell[] column : MapManager.worldBoard.getCells()) {
            for (BoardCell cell : column) {
                cell.unitMapObject = null;
            }
        }
        if (ArmyManager.army.getMapItems() == null) {
            return;
        }
        for (MapItem item : ArmyManager.army.getMapItems()) {
            addMapObject(item);
        }
    }

    /**
     * Like the enemies in battle, an item without a " small" image is not drawn.
     */
    private void addMapObject(MapItem item) {
        Integer image = ImageUtils.getImageByName(item.getName() + " small");
        if (image == null) {
            return;
        }
        Drawable drawable = getResources().getDrawable(image);
        BoardCell cell = MapManager.worldBoard.getCell(item.getLocation().x, item.getLocation().y);
        MapObject mapObject = new MapObject(item, drawable, cell.getTopLeft(),
                PivotFactory.createPivotPoint(drawable, PivotFactory.PivotPosition.PIVOT_CENTER),
                true, false, item.getName(), item.getType());
        mapObject.mapItem = item;
        cell.unitMapObject = mapObject;
        buildingsLayer.addMapObject(mapObject);
    }

    /**
     * Attacks received since the last sync: their losses are applied, each is logged with its
     * attacker for revenge and marked updated, and all are shown in one dialog.
     */
    private void applyAttacks() {
        if (ArmyManager.army.getAttacks() == null) {
            return;
        }
        int attackCount = 0;
        int unitsDestroyed = 0;
        for (Attack attack : ArmyManager.army.getAttacks()) {
            if (Boolean.TRUE.equals(attack.getUpdated())) {
                continue;
            }
            if (attack.getUnits() != null) {
                for (Map.Entry<String, Long> entry : attack.getUnits().entrySet()) {
                    ArmyManager.updateAttackOnUnit(entry, ArmyManager.army);
                    unitsDestroyed += entry.getValue();
                }
            }
            LogItem item = new LogItem(getString(R.string.we_have_been_attacked),
                    getString(R.string.home_base_attacked_by) + " " + attack.getAttackerName(),
                    attack.getTime(), ArmyManager.getImageForLevel());
            item.setAttackerId(attack.getAttackerId());
            item.setAttackerName(attack.getAttackerName());
            item.setIsAttackSuccess(attack.getAttackResult() == Attack.AttackResult.SUCCESS);
            WarLogManager.addLog(item, this);
            attack.setUpdated(true);
            attackCount++;
        }
        if (attackCount > 0) {
            ArmyManager.saveArmyOnLocal(this);
            DialogManager.openAttackedDialog(getLayoutInflater(), this, null,
                    getString(R.string.we_have_been_attacked), attackCount, unitsDestroyed);
        }
    }

    /**
     * The deploy instruction while a building waits for its cell, otherwise the onboarding text of
     * the current step; the crate button shows while the army has rewards.
     */
    private void refreshInstruction() {
        String[] texts = getResources().getStringArray(R.array.home_base_onboarding);
        String text = null;
        if (MapManager.unit != null && MapManager.touchState == MapManager.TouchState.DEPLOY) {
            text = MapManager.instructionText;
        } else if (isOnBoarding() && TutorialManager.onBoardingStep < texts.length) {
            text = texts[TutorialManager.onBoardingStep];
        }
        tvInstruction.setText(text);
        tvInstruction.setVisibility(text == null ? View.GONE : View.VISIBLE);
        boolean hasRewards = ArmyManager.army.getRewards() != null && !ArmyManager.army.getRewards().isEmpty();
        findViewById(R.id.btnCrate).setVisibility(hasRewards ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTouch(MapWidget source, MapTouchedEvent evt) {
        BoardCell cell = MapManager.worldBoard.getCell(evt.getMapX(), evt.getMapY());
        if (MapManager.unit != null && MapManager.touchState == MapManager.TouchState.DEPLOY) {
            if (cell.unitMapObject == null) {
                placeBuilding(cell);
            }
        } else if (cell.unitMapObject != null) {
            openBuilding(cell.unitMapObject);
        }
    }

    /**
     * The unit chosen in Production or Defense goes on the cell and starts its build; it is
     * charged when finishBuilding runs from the refresh.
     */
    private void placeBuilding(BoardCell cell) {
        MapItem item = new MapItem(MapManager.unit.getName(),
                new com.brivofen.gota.vo.server.Point(cell.getTopLeft().x, cell.getTopLeft().y), MapManager.type, false);
        if (ArmyManager.army.getMapItems() == null) {
            ArmyManager.army.setMapItems(new ArrayList<MapItem>());
        }
        ArmyManager.army.getMapItems().add(item);
        CountersManager.putBuildCounter(new BuildCounter(MapManager.unit, System.currentTimeMillis(), 1, MapManager.type));
        CountersManager.saveCountersOnLocal(this);
        addMapObject(item);
        MapManager.unit = null;
        MapManager.touchState = MapManager.TouchState.SELECT;

        // Onboarding: power plant (6), mine (10) and bunker (14) placed; the bunker brings the
        // supply crate opened next.
        if (isOnBoarding() && TutorialManager.onBoardingStep == 14) {
            if (ArmyManager.army.getRewards() == null) {
                ArmyManager.army.setRewards(new ArrayList<Reward>());
            }
            ArmyManager.army.getRewards().add(new Reward(RewardManager.REWARD_TYPE.SUPPLY_CRATE, 1));
        }
        if (isOnBoarding() && (TutorialManager.onBoardingStep == 6 || TutorialManager.onBoardingStep == 10
                || TutorialManager.onBoardingStep == 14)) {
            TutorialManager.onBoardingStep++;
        }
        ArmyManager.saveArmyOnLocal(this);
        refreshInstruction();
    }

    private void openBuilding(MapObject mapObject) {
        MapItem item = mapObject.mapItem;
        if (item.getType().equals("PRODUCTION") && !ArmyManager.getProductionAttackUnits(item.getName()).isEmpty()) {
            Intent intent = new Intent(this, AttackForcesActivity.class);
            intent.putExtra(AttackForcesActivity.FILTER_PRODUCTION, item.getName());
            startActivity(intent);
            return;
        }
        Unit unit = item.getType().equals("DEFENCE") ? ArmyManager.getDefenceUnitByName(item.getName())
                : ArmyManager.getProductionUnitByName(item.getName());
        if (unit != null) {
            DialogManager.openInfoDialog(getLayoutInflater(), this, unit, item.getType(), mapObject);
        }
    }

    /**
     * android:onClick of the navigation buttons. Onboarding: Production at step 4 (power plant)
     * and 7 (mine), Defense at step 12 (bunker) move on to the steps those screens handle.
     */
    public void openScreen(View v) {
        int id = v.getId();
        int step = TutorialManager.onBoardingStep;
        if (isOnBoarding() && ((id == R.id.btnProduction && (step == 4 || step == 7)) || (id == R.id.btnDefense && step == 12))) {
            TutorialManager.onBoardingStep++;
        }
        Class<?> screen = id == R.id.btnHQ ? HQActivity.class
                : id == R.id.btnProduction ? ProductionActivity.class
                : id == R.id.btnDefense ? DefenseActivity.class
                : id == R.id.btnAttackCenter ? AttackCenterActivity.class
                : MissionsActivity.class;
        startActivity(new Intent(this, screen));
    }

    /**
     * android:onClick of the instruction: the onboarding texts of steps 0-3 and 11 go on by a tap.
     */
    public void nextStep(View v) {
        if (isOnBoarding() && (TutorialManager.onBoardingStep < 4 || TutorialManager.onBoardingStep == 11)) {
            TutorialManager.onBoardingStep++;
            refreshInstruction();
        }
    }

    /**
     * android:onClick of the crate button: opens the first reward; the dialog applies it as it
     * opens, so the crate is taken off and the army saved at once, however the dialog closes. At
     * onboarding step 15 this is the supply crate (16, then 17 in RewardManager).
     */
    public void openCrate(View v) {
        if (isOnBoarding() && TutorialManager.onBoardingStep == 15) {
            TutorialManager.onBoardingStep = 16;
        }
        RewardManager.REWARD_TYPE type = ArmyManager.army.getRewards().get(0).getType();
        DialogManager.openRewardDialog(getLayoutInflater(), this, null, null, type,
                RewardManager.getUnitsReward(type), null, 0);
        ArmyManager.army.getRewards().remove(0);
        ArmyManager.saveArmyOnLocal(this);
        refreshInstruction();
    }
}
