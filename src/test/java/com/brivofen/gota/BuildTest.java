/*
 * Drives the Production and Defense screens and the home base map under Robolectric against the
 * game server that GameTestBase starts, checking what each unit requires, how it is placed and
 * when its build ends. Each test first builds an army with armyWithBase, then either opens a
 * screen on its own with start or goes through choose, which picks a unit and returns to the base
 * so that tapCell can place it there. Build time is simulated by buildTimePasses, which moves a
 * counter's start back and lets the 1 s refresh run once. The counters, the army and the boards
 * live in static managers that the tests read directly.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivofen.gota.action.engine.MapManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.Point;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Production buildings and defence units: chosen on their screen, placed on the base map, built in time. */
public class BuildTest extends GameTestBase {

    /**
     * Runs the base through setup so it is created, started and resumed before the tests place
     * units on the map it shows.
     */
    private static ActivityController<HomeBaseActivity> openBase() {
        return Robolectric.buildActivity(HomeBaseActivity.class).setup();
    }

    /** Opens Production or Defense from the base, taps the unit's row there and comes back to the base. */
    private static void choose(ActivityController<HomeBaseActivity> home, int button, Class<? extends Activity> screen, String unit) {
        home.get().findViewById(button).performClick();
        // The base goes through a pause before the screen opens and the resume at the end, as it
        // would on a device.
        home.pause();
        // next fails unless the started intent names the expected screen class.
        Activity opened = next(home.get(), screen);
        row(opened, unit).performClick();
        // Choosing an enabled row closes the screen at once; a disabled row leaves it open, as the
        // requirements test shows.
        assertTrue(opened.isFinishing());
        home.resume();
    }

    /**
     * Returns the row's disabled message when it is visible, else the literal "TRUE", so an
     * enabled row is asserted as "TRUE" and a disabled one by its text, such as "Requires Level
     * 2".
     */
    private static String reason(Activity screen, String unit) {
        TextView message = row(screen, unit).findViewById(R.id.disabledMessage);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "TRUE";
    }

    @Test
    public void productionBuildingIsPlacedOnTheBaseAndFinishesAfterItsBuildTime() throws Exception {
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1));
        ActivityController<HomeBaseActivity> home = openBase();
        choose(home, R.id.btnProduction, ProductionActivity.class, "Resource Mine");
        // After a unit is chosen, the base waits for a map tap and says so in its instruction
        // line.
        assertEquals("Tap on the map to place your resource mine",
                ((TextView) home.get().findViewById(R.id.tvInstruction)).getText().toString());

        // Cell (1,1) already holds the plant, so this tap places nothing and the army keeps its
        // single map item.
        tapCell(MapManager.worldMapWidget, 1, 1);
        assertEquals(1, ArmyManager.army.getMapItems().size());
        tapCell(MapManager.worldMapWidget, 2, 1);
        // The new building is appended after the plant at index 1, and the board cell indexed
        // [column][row] holds its map object.
        MapItem placed = ArmyManager.army.getMapItems().get(1);
        assertEquals("Resource Mine", placed.getName());
        assertEquals("PRODUCTION", placed.getType());
        assertEquals(placed, MapManager.worldBoard.getCells()[2][1].unitMapObject.mapItem);
        // Placing the unit starts a build counter keyed by the unit's name.
        assertEquals("PRODUCTION", CountersManager.buildCounters.get("Resource Mine").getType());

        // After 60 s the mine is still building: resources stay at 350 and no war-log entry exists
        // yet.
        buildTimePasses("Resource Mine", 60);
        assertEquals(350, ArmyManager.army.getResources());
        assertNull(logEntry("1 Resource Mine"));

        // The shifts add up, so the build is now 60 + 61 = 121 s old: it is done, its counter is
        // removed and 25 resources are charged (350 to 325), both in memory and in the saved army.
        buildTimePasses("Resource Mine", 61);
        assertNull(CountersManager.buildCounters.get("Resource Mine"));
        assertEquals(325, ArmyManager.army.getResources());
        assertEquals(325, storedArmy().getResources());
        assertEquals(21, ArmyManager.getProductionUnitByName("Resource Mine").getProductionPower());
        // The finished build is logged under its count and name, with the production_ready
        // message.
        assertEquals(home.get().getString(R.string.production_ready), logEntry("1 Resource Mine").getMessage());
    }

    @Test
    public void defenceUnitIsPlacedOnTheBaseAndFinishesAfterItsBuildTime() throws Exception {
        // Plant and mine are both on the base, as the Bunker requires, so the bunker is appended
        // at index 2.
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1));
        ActivityController<HomeBaseActivity> home = openBase();
        choose(home, R.id.btnDefense, DefenseActivity.class, "Bunker");

        tapCell(MapManager.worldMapWidget, 1, 2);
        MapItem placed = ArmyManager.army.getMapItems().get(2);
        assertEquals("Bunker", placed.getName());
        assertEquals("DEFENCE", placed.getType());
        // At 30 s the bunker is still building; at 30 + 31 = 61 s it is done and 10 resources are
        // charged (350 to 340).
        buildTimePasses("Bunker", 30);
        assertEquals(350, ArmyManager.army.getResources());

        buildTimePasses("Bunker", 31);
        assertNull(CountersManager.buildCounters.get("Bunker"));
        assertEquals(340, ArmyManager.army.getResources());
        assertEquals(340, storedArmy().getResources());
        assertEquals(home.get().getString(R.string.production_ready), logEntry("1 Bunker").getMessage());
    }

    @Test
    public void rowsShowWhatEachBuildingRequiresAndADisabledRowOpensNothing() throws Exception {
        // An empty base at the starting level, where only the plant is enabled.
        armyWithBase();
        ProductionActivity production = start(ProductionActivity.class);
        assertEquals("TRUE", reason(production, "Power Plant"));
        assertEquals("Requires Power Plant", reason(production, "Resource Mine"));
        assertEquals("Requires Power Plant", reason(production, "Barracks"));
        assertEquals("Requires Level 2", reason(production, "Light Factory"));
        assertEquals("Requires Level 3", reason(production, "Research Labs"));
        // A disabled row shows no dialog, selects no unit for the map and keeps the screen open.
        row(production, "Resource Mine").performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(MapManager.unit);
        assertFalse(production.isFinishing());
        assertEquals("Requires Power Plant", reason(start(DefenseActivity.class), "Bunker"));

        // With level 2 and a plant, the shown reason moves on to the next unmet need, so Barracks
        // and Light Factory now ask for a mine.
        ArmyManager.army.setLevel(2);
        ArmyManager.army.getMapItems().add(building("Power Plant", "PRODUCTION", 1, 1));
        // The screen is started again so its rows are drawn from the changed army.
        production = start(ProductionActivity.class);
        assertEquals("Requires Resource Mine", reason(production, "Barracks"));
        assertEquals("Requires Resource Mine", reason(production, "Light Factory"));
        assertEquals("Requires Resource Mine", reason(start(DefenseActivity.class), "Bunker"));

        ArmyManager.army.getMapItems().add(building("Resource Mine", "PRODUCTION", 2, 1));
        // With the mine present the Bunker is enabled, while the stronger defences name factories
        // the base lacks.
        DefenseActivity defense = start(DefenseActivity.class);
        assertEquals("TRUE", reason(defense, "Bunker"));
        assertEquals("Requires Light Factory", reason(defense, "Anti aircraft"));
        assertEquals("Requires Heavy Factory", reason(defense, "Anti Missiles"));
    }

    @Test
    public void withoutPowerOnlyAPowerPlantCanBeBuilt() throws Exception {
        // 10 KW from the plant, 2 KW for the mine and each bunker
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1),
                building("Bunker", "DEFENCE", 1, 2), building("Bunker", "DEFENCE", 2, 2),
                building("Bunker", "DEFENCE", 1, 3), building("Bunker", "DEFENCE", 2, 3));
        ProductionActivity production = start(ProductionActivity.class);
        // The plant's 10 KW minus 2 KW for the mine and 2 KW for each of the four bunkers leaves
        // 0.
        assertEquals(0, ArmyManager.army.getPower());
        // An enabled row without power opens the no-power dialog instead of selecting a unit.
        row(production, "Barracks").performClick();
        assertEquals(production.getString(R.string.no_power_title), dialogText(R.id.messageTitle));
        assertNull(MapManager.unit);

        DefenseActivity defense = start(DefenseActivity.class);
        row(defense, "Bunker").performClick();
        assertEquals(production.getString(R.string.no_power_title), dialogText(R.id.messageTitle));
        assertNull(MapManager.unit);

        // The plant is exempt from the power rule: choosing it closes the screen and sets
        // MapManager.unit for placement.
        row(production, "Power Plant").performClick();
        assertTrue(production.isFinishing());
        assertEquals("Power Plant", MapManager.unit.getName());
    }

    @Test
    public void minesAreCappedAtLevelPlusTwoCountingDestroyedOnes() throws Exception {
        // Three mines stand on the base; the fourth MapItem, built with its last argument true, is
        // still counted, so owned is 3.
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1),
                building("Resource Mine", "PRODUCTION", 3, 1), new MapItem("Resource Mine",
                        new Point(150, 250), "PRODUCTION", true));
        ProductionActivity production = start(ProductionActivity.class);
        // Owned/cap reads 3/3 because the cap is the level plus two, so the tap below only shows
        // the max-amount dialog.
        assertEquals("3/3", ((TextView) row(production, "Resource Mine").findViewById(R.id.ownedValue)).getText().toString());
        row(production, "Resource Mine").performClick();
        assertEquals(production.getString(R.string.max_amount_reached_title), dialogText(R.id.tvMessage));
        assertNull(MapManager.unit);

        // At level 2 the cap becomes 4: the row reads 3/4 and the mine can be chosen again.
        ArmyManager.army.setLevel(2);
        production = start(ProductionActivity.class);
        assertEquals("3/4", ((TextView) row(production, "Resource Mine").findViewById(R.id.ownedValue)).getText().toString());
        row(production, "Resource Mine").performClick();
        assertEquals("Resource Mine", MapManager.unit.getName());
    }

    @Test
    public void aBuildInProgressShowsItsProgressAndFinishNowEndsItOnTheBaseForACrystal() throws Exception {
        // Barracks is placed on (3,1), then the base is paused while Production is used; only the
        // resume at the end lets the base refresh again.
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1));
        ActivityController<HomeBaseActivity> home = openBase();
        choose(home, R.id.btnProduction, ProductionActivity.class, "Barracks");
        tapCell(MapManager.worldMapWidget, 3, 1);
        home.pause();

        // With no crystals, Finish now shows a toast and leaves the counter's finish-now flag
        // false.
        ArmyManager.army.setBlackCoins(0);
        ProductionActivity production = start(ProductionActivity.class);
        row(production, "Barracks").performClick();
        assertEquals("Building 1 units", dialogText(R.id.building));
        // Production hands in no ad callback, so no video is offered.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.finishNowWithMovie).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.finishNow).performClick();
        assertEquals(production.getString(R.string.not_enough_crystals), ShadowToast.getTextOfLatestToast());
        assertFalse(CountersManager.buildCounters.get("Barracks").isFinishNow());

        // With three crystals one is spent (3 to 2) and the dialog closes, but the counter stays
        // until the base refreshes.
        ArmyManager.army.setBlackCoins(3);
        row(production, "Barracks").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.finishNow).performClick();
        assertEquals(2, ArmyManager.army.getBlackCoins());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(CountersManager.buildCounters.get("Barracks"));

        // Once the base resumes and its 1 s refresh runs, the flagged build ends at once: the
        // counter is gone, resources are charged down to 300 and a log entry is written.
        home.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(CountersManager.buildCounters.get("Barracks"));
        assertEquals(300, ArmyManager.army.getResources());
        assertNotNull(logEntry("1 Barracks"));
    }
}
