/*
 * Plays the first run of the home base tutorial from start to finish.
 * TutorialManager.onBoardingStep counts the guided steps: instruction taps move it on, each trip
 * through build moves it at the screen pick and again at the placement on the map, and the crate,
 * the world map and the battle add their own steps. The base is kept as an ActivityController and
 * paused while another screen is in front, then resumed on return. The tutorial flag saved for
 * HOME_BASE is read back at the end.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivofen.gota.action.engine.MapManager;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.TutorialManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The first run on the home base, from the first text to the training camp battle and back. */
public class OnboardingTest extends GameTestBase {

    /**
     * Created once the location is confirmed, and used by build and instruction throughout the
     * test.
     */
    private ActivityController<HomeBaseActivity> base;

    @Test
    public void firstRunBuildsTheBaseOpensTheSupplyCrateBeatsTheTrainingCampAndSavesTheFlag() throws Exception {
        // A first run: a fresh process on a fresh install.
        TutorialManager.onBoardingStep = 0;
        TutorialManager.isFirstTime = true;
        MapManager.unit = null;
        LocateArmyMapActivity locate = createArmy("Rookie");
        View map = locate.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        locate.findViewById(R.id.btnConfirmLocation).performClick();
        // The base is built from the exact intent the locate screen started, not from a new one.
        base = Robolectric.buildActivity(HomeBaseActivity.class, shadowOf(locate).getNextStartedActivity()).setup();
        HomeBaseActivity home = base.get();
        String[] texts = home.getResources().getStringArray(R.array.home_base_onboarding);

        // The first four instruction texts advance only by tapping the instruction itself.
        for (int step = 0; step < 4; step++) {
            assertEquals(texts[step], instruction());
            home.findViewById(R.id.tvInstruction).performClick();
        }
        // Each placement costs gold: 335 after the plant, 310 after the mine, and 300 after the
        // bunker.
        build(R.id.btnProduction, ProductionActivity.class, "Power Plant", 6, 3, 3, 335);
        build(R.id.btnProduction, ProductionActivity.class, "Resource Mine", 10, 5, 3, 310);
        // The mine's placement leaves the tutorial at step 11, so text 11 is showing.
        assertEquals(texts[11], instruction());
        home.findViewById(R.id.tvInstruction).performClick();
        build(R.id.btnDefense, DefenseActivity.class, "Bunker", 14, 4, 4, 300);

        // The bunker brings the supply crate; opening it gives the fixed attack units.
        assertEquals(texts[15], instruction());
        home.findViewById(R.id.btnCrate).performClick();
        assertEquals(17, TutorialManager.onBoardingStep);
        AlertDialog crate = DialogManager.rewardDialog;
        // The tappable crate is two levels above the rewardIndex view.
        View crateView = (View) crate.findViewById(R.id.rewardIndex).getParent().getParent();
        // Six taps open all the rewards and close the dialog.
        for (int tap = 0; tap < 6; tap++) {
            crateView.performClick();
        }
        assertFalse(crate.isShowing());
        // Once the crate is emptied, its button on the base is hidden.
        assertTrue(ArmyManager.army.getRewards().isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.btnCrate).getVisibility());
        assertEquals(3, ArmyManager.getAttackUnitByName("Parachuter").getAmount());
        assertEquals(texts[17], instruction());

        // Attack Center -> World Map (the training camp) -> the guided battle.
        home.findViewById(R.id.btnAttackCenter).performClick();
        // Paused here as the system would do, since the attack center now covers the base.
        base.pause();
        AttackCenterActivity center = next(home, AttackCenterActivity.class);
        center.findViewById(R.id.btnToBattle).performClick();
        assertEquals(18, TutorialManager.onBoardingStep);
        WorldMapActivity worldMap = next(center, WorldMapActivity.class);
        // Four seconds of looper time let the world map move on to the battle by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        final BattleActivity battle = next(worldMap, BattleActivity.class);
        assertEquals(19, TutorialManager.onBoardingStep);
        String[] units = {"SU-57 Sukhoi ", "Spy", "Musudan Missile", "Parachuter"};
        // The guided cells for each unit, in the same order as the names above, each followed by
        // three seconds for the attack to play out.
        int[][] cells = {{10, 5}, {10, 6}, {12, 6}, {12, 7}};
        for (int i = 0; i < units.length; i++) {
            pickUnit(battle, units[i]);
            tapCell(battle.battleMapWidget, cells[i][0], cells[i][1]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // The four guided attacks take the tutorial from step 19 to step 27.
        assertEquals(27, TutorialManager.onBoardingStep);
        // The clock advances one second at a time, for at most 20 seconds, until the result panel
        // is shown.
        for (int second = 0; second < 20 && battle.findViewById(R.id.resultContainer).getVisibility() != View.VISIBLE; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(battle.getString(R.string.victory), ((TextView) battle.findViewById(R.id.tvBattleResult)).getText().toString());
        // The experience is awaited because it can be set after the result is already on screen.
        waitUntil(() -> ArmyManager.army.getBattleExperience() == 21);
        battle.findViewById(R.id.btnReturnHome).performClick();
        assertTrue(battle.isFinishing());

        base.resume();
        assertEquals(View.GONE, home.findViewById(R.id.tvInstruction).getVisibility());
        // Reloading from storage shows that the finished home-base tutorial was saved and not only
        // kept in memory.
        TutorialManager.init(RuntimeEnvironment.getApplication());
        assertTrue(TutorialManager.tutorialMap.get(TutorialManager.HOME_BASE));
    }

    /**
     * From the base button through the screen's row back to the base at the placing step, the tap
     * on a free cell places the building, and the next refresh of the first run charges it.
     */
    private void build(int button, Class<? extends android.app.Activity> screenType, String unit, int placeStep,
            int column, int row, long goldAfter) {
        // Every step goes through the shared base controller, so the same HomeBaseActivity
        // receives both the result and the tap.
        HomeBaseActivity home = base.get();
        home.findViewById(button).performClick();
        base.pause();
        android.app.Activity screen = next(home, screenType);
        // Picking the row closes the screen and moves the tutorial to the placing step.
        row(screen, unit).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(placeStep, TutorialManager.onBoardingStep);
        // The instruction asks the player to place the picked unit, with its name in lower case.
        base.resume();
        assertEquals(home.getString(R.string.tap_on_map_to_place_your) + " " + unit.toLowerCase(), instruction());

        tapCell(MapManager.worldMapWidget, column, row);
        // The cell at the tapped column and row now holds the picked unit, and the step has moved
        // on by one.
        assertEquals(unit, MapManager.worldBoard.getCells()[column][row].unitMapObject.mapItem.getName());
        assertEquals(placeStep + 1, TutorialManager.onBoardingStep);
        // The gold is checked after one second of looper time, once the next refresh has charged
        // for the building.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(goldAfter, ArmyManager.army.getResources());
    }

    private String instruction() {
        // Reads whatever instruction the base shows at the moment the call is made.
        return ((TextView) base.get().findViewById(R.id.tvInstruction)).getText().toString();
    }
}
