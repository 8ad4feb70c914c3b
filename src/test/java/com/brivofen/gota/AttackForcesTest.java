/*
 * Drives the attack-forces screen under Robolectric. Each test lays out a base, opens the screen
 * filtered to one production building through an Intent extra, taps a unit row and works the
 * dialog that tap raises. The checks then read the shared static state in ArmyManager and
 * CountersManager, the stored army and the row views. A build whose time is up is only applied by
 * an open screen, so tests idle the main looper or set up a new screen before reading the owned
 * count.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.Point;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Training attack units on the screen of a production building, speeding builds up and topping gold up. */
public class AttackForcesTest extends GameTestBase {

    /** The screen a tap on this building of the base opens. */
    private static AttackForcesActivity forces(String building) {
        // Each call builds and sets up a new activity, so a screen opened after a change to the
        // army draws its rows from the new state; earlier screens are not torn down.
        return forcesScreen(building).get();
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned. The
     * controller is handed back so a test can later pause, stop and destroy the screen itself.
     */
    private static ActivityController<AttackForcesActivity> forcesScreen(String building) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttackForcesActivity.class)
                .putExtra(AttackForcesActivity.FILTER_PRODUCTION, building);
        return Robolectric.buildActivity(AttackForcesActivity.class, intent).setup();
    }

    /** Taps the unit's row and returns the dialog it opened. */
    private static Dialog openRow(AttackForcesActivity forces, String unit) {
        row(forces, unit).performClick();
        // If the tap opens no dialog, this still returns the latest dialog from earlier in the
        // test, or null when none was opened. Callers therefore check the dialog's contents rather
        // than relying on a new one having appeared.
        return ShadowDialog.getLatestDialog();
    }

    private static NumberPicker picker(Dialog dialog) {
        // The picker's maximum is the largest batch the dialog allows, which the tests compare
        // against gold, crystals and free buildings.
        return dialog.findViewById(R.id.buildAmountNumberPicker);
    }

    @Test
    public void trainedUnitsAreQueuedChargedAndAddedWhenTheirTimeIsUp() throws Exception {
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1),
                building("Missile Control Center", "PRODUCTION", 1, 2));
        AttackForcesActivity forces = forces("Missile Control Center");
        Dialog buy = openRow(forces, "Musudan Missile");
        // With a single Missile Control Center the batch cannot exceed one unit.
        assertEquals(1, picker(buy).getMaxValue());
        buy.findViewById(R.id.btnBuyOk).performClick();

        BuildCounter counter = CountersManager.buildCounters.get("Musudan Missile");
        assertEquals("ATTACK", counter.getType());
        assertEquals(1, counter.getBuildAmount());
        // The price is taken when the buy is confirmed, before any build time passes, and the
        // charge is already saved and shown on the screen's gold label.
        assertEquals(290, ArmyManager.army.getResources());
        assertEquals(290, storedArmy().getResources());
        assertEquals("290", text(forces.getWindow().getDecorView(), R.id.resourcesValue));

        // Thirty seconds in, the unit is still under construction: the row shows its progress bar
        // and a batch of one, and none is owned yet.
        buildTimePasses("Musudan Missile", 30);
        View row = row(forces, "Musudan Missile");
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressContainer).getVisibility());
        assertEquals("Building (1)", text(row, R.id.building));
        assertEquals("x0", text(row, R.id.ownedValue));

        // A further 31 seconds ends the build: the counter is removed and the unit is added both
        // in memory and in storage.
        buildTimePasses("Musudan Missile", 31);
        assertNull(CountersManager.buildCounters.get("Musudan Missile"));
        assertEquals(1, ArmyManager.getAttackUnitByName("Musudan Missile").getAmount());
        assertEquals(1, storedArmy().getAttackUnits().stream().filter(u -> u.getName().equals("Musudan Missile")).findFirst().get().getAmount());
        // The owned label only changes once the main looper is idled for a second, letting the
        // open screen refresh its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("x1", text(row, R.id.ownedValue));
        assertEquals(forces.getString(R.string.attack_force_ready), logEntry("1 Musudan Missile").getMessage());
    }

    @Test
    public void aClosedScreenRefreshesNoMoreAndTheBuildEndsWhenItIsOpenedAgain() throws Exception {
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1),
                building("Barracks", "PRODUCTION", 1, 2));
        ActivityController<AttackForcesActivity> screen = forcesScreen("Barracks");
        openRow(screen.get(), "Parachuter").findViewById(R.id.btnBuyOk).performClick();
        // Tearing the screen down stops its refresh, so the time passing below does not finish the
        // build on its own.
        screen.pause().stop().destroy();

        buildTimePasses("Parachuter", 15);
        assertNotNull(CountersManager.buildCounters.get("Parachuter"));
        assertEquals(0, ArmyManager.getAttackUnitByName("Parachuter").getAmount());

        // Setting up a new screen for the same building applies the build whose time is up: the
        // counter goes and the Parachuter is added without any idling.
        forces("Barracks");
        assertNull(CountersManager.buildCounters.get("Parachuter"));
        assertEquals(1, ArmyManager.getAttackUnitByName("Parachuter").getAmount());
    }

    @Test
    public void goldBarIsFilledForFiveCrystalsAndABuildFinishesNowForOne() throws Exception {
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1),
                building("Barracks", "PRODUCTION", 1, 2));
        // With 5 gold and 6 crystals, the fill takes five crystals and raises gold to 405, leaving
        // one crystal for the finish-now below.
        ArmyManager.army.setResources(5);
        ArmyManager.army.setBlackCoins(6);
        AttackForcesActivity forces = forces("Barracks");
        openRow(forces, "Parachuter").findViewById(R.id.btnFillGoldBar).performClick();
        assertEquals(405, ArmyManager.army.getResources());
        assertEquals(1, ArmyManager.army.getBlackCoins());
        assertEquals(405, storedArmy().getResources());
        assertEquals(forces.getString(R.string.gold_bar_full), ShadowToast.getTextOfLatestToast());

        openRow(forces, "Parachuter").findViewById(R.id.btnBuyOk).performClick();
        // Tapping the row of a unit already in training opens its progress dialog instead of the
        // buy dialog.
        Dialog progress = openRow(forces, "Parachuter");
        // With no ad loaded, the movie option only shows a toast and leaves the counter's
        // finish-now flag unset.
        progress.findViewById(R.id.finishNowWithMovie).performClick();
        assertEquals("Ad is not loaded yet. Please try again...", ShadowToast.getTextOfLatestToast());
        assertFalse(CountersManager.buildCounters.get("Parachuter").isFinishNow());

        // Finish-now takes the last crystal at once. The counter is only cleared, and the unit
        // added, after the looper is idled for a second.
        progress.findViewById(R.id.finishNow).performClick();
        assertEquals(0, ArmyManager.army.getBlackCoins());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(CountersManager.buildCounters.get("Parachuter"));
        assertEquals(1, ArmyManager.getAttackUnitByName("Parachuter").getAmount());
    }

    @Test
    public void fillingTheGoldBarNeedsFiveCrystalsAndRoomInTheBar() throws Exception {
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1),
                building("Barracks", "PRODUCTION", 1, 2));
        // Four crystals is one short of the five a fill costs, so the fill is refused with a toast
        // and neither gold nor crystals change.
        ArmyManager.army.setResources(14);
        ArmyManager.army.setBlackCoins(4);
        openRow(forces("Barracks"), "Parachuter").findViewById(R.id.btnFillGoldBar).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_enough_crystals), ShadowToast.getTextOfLatestToast());
        assertEquals(14, ArmyManager.army.getResources());
        assertEquals(4, ArmyManager.army.getBlackCoins());

        // level 3: the bar holds 675 gold, the Research Labs cost 1000
        ArmyManager.army.setLevel(3);
        ArmyManager.army.setResources(675);
        ArmyManager.army.setBlackCoins(5);
        // The production screen's build dialog offers the same fill button. With gold already at
        // the bar's capacity, the fill is refused and the five crystals are kept.
        ProductionActivity production = start(ProductionActivity.class);
        row(production, "Research Labs").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFillGoldBar).performClick();
        assertEquals(production.getString(R.string.gold_bar_already_full), ShadowToast.getTextOfLatestToast());
        assertEquals(5, ArmyManager.army.getBlackCoins());
    }

    @Test
    public void eachIntactBuildingTrainsOneUnitAtATimeAsFarAsTheGoldGoes() throws Exception {
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1),
                building("Barracks", "PRODUCTION", 1, 2), building("Barracks", "PRODUCTION", 2, 2),
                new MapItem("Barracks", new Point(350, 250), "PRODUCTION", true));
        // At 15 gold a Parachuter, 20 gold pays for only one, so the picker stops at 1 even though
        // two Barracks are free.
        ArmyManager.army.setResources(20);
        AttackForcesActivity forces = forces("Barracks");
        Dialog buy = openRow(forces, "Parachuter");
        assertEquals(1, picker(buy).getMaxValue());
        buy.findViewById(R.id.btnCancel).performClick();

        // With 350 gold the maximum rises to 2, one per Barracks made without the last MapItem
        // argument set. The batch of two costs 30, leaving 320.
        ArmyManager.army.setResources(350);
        buy = openRow(forces, "Parachuter");
        assertEquals(2, picker(buy).getMaxValue());
        picker(buy).setValue(2);
        buy.findViewById(R.id.btnBuyOk).performClick();
        assertEquals(320, ArmyManager.army.getResources());

        // Both usable Barracks are now busy, so tapping the Spy row shows the capacity-reached
        // message instead of a buy dialog and queues nothing.
        openRow(forces, "Spy");
        assertEquals(forces.getString(R.string.build_capacity_reached_title), dialogText(R.id.tvMessage));
        assertNull(CountersManager.buildCounters.get("Spy"));

        // the whole batch is ready after one unit's build time
        buildTimePasses("Parachuter", 15);
        assertEquals(2, ArmyManager.getAttackUnitByName("Parachuter").getAmount());
    }

    @Test
    public void unitsThatCostCrystalsAreTrainedOnlyAsFarAsTheCrystalsGo() throws Exception {
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Power Plant", "PRODUCTION", 1, 3),
                building("Power Plant", "PRODUCTION", 2, 3), building("Power Plant", "PRODUCTION", 3, 3),
                building("Resource Mine", "PRODUCTION", 2, 1),
                building("Research Labs", "PRODUCTION", 1, 2), building("Research Labs", "PRODUCTION", 2, 2));
        // room and gold for 2 Parachute Vehicles (100 each), crystals for 1 (3 each)
        ArmyManager.army.setResources(200);
        ArmyManager.army.setBlackCoins(5);
        // The picker stops at 1 because 5 crystals cover only one 3-crystal vehicle. The buy then
        // takes 100 gold and 3 crystals, leaving 100 and 2.
        Dialog buy = openRow(forces("Research Labs"), "Parachute Vehicle");
        assertEquals(1, picker(buy).getMaxValue());
        buy.findViewById(R.id.btnBuyOk).performClick();
        assertEquals(100, ArmyManager.army.getResources());
        assertEquals(2, ArmyManager.army.getBlackCoins());
        assertEquals(1, CountersManager.buildCounters.get("Parachute Vehicle").getBuildAmount());
    }

    @Test
    public void rowsShowWhatEachUnitRequiresAndOnlyBuildableOnesOpenADialog() throws Exception {
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Power Plant", "PRODUCTION", 1, 3),
                building("Power Plant", "PRODUCTION", 2, 3), new MapItem("Resource Mine", new Point(250, 150), "PRODUCTION", true),
                building("Barracks", "PRODUCTION", 1, 2), building("Light Factory", "PRODUCTION", 2, 2),
                building("Air port", "PRODUCTION", 3, 2));
        // The base's only Resource Mine is created with the last MapItem argument set, and the
        // Parachuter row treats that as no mine at all.
        assertEquals("Requires Resource Mine", text(row(forces("Barracks"), "Parachuter"), R.id.disabledMessage));

        // A mine added straight to the map items is seen by every screen set up after it.
        ArmyManager.army.getMapItems().add(building("Resource Mine", "PRODUCTION", 3, 1));
        AttackForcesActivity lightFactory = forces("Light Factory");
        assertEquals("Available from Defense", text(row(lightFactory, "Anti aircraft"), R.id.disabledMessage));
        row(lightFactory, "Anti aircraft").performClick();
        AttackForcesActivity airport = forces("Air port");
        assertEquals("Requires Level 4", text(row(airport, "SU-57 Sukhoi "), R.id.disabledMessage));
        row(airport, "SU-57 Sukhoi ").performClick();
        // No dialog has been opened anywhere in this test, so a null latest dialog shows that
        // neither the Anti aircraft tap nor the level-locked tap opened one.
        assertNull(ShadowDialog.getLatestDialog());

        // Once the level rises, a freshly set-up screen hides the message, and the row opens a buy
        // dialog whose maximum is 1 for the single Air port.
        ArmyManager.army.setLevel(4);
        airport = forces("Air port");
        assertEquals(View.INVISIBLE, row(airport, "SU-57 Sukhoi ").findViewById(R.id.disabledMessage).getVisibility());
        assertEquals(1, picker(openRow(airport, "SU-57 Sukhoi ")).getMaxValue());
    }
}
