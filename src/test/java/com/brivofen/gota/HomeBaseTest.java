/*
 * Starts the home base with a power plant, a mine and barracks, and checks the barracks sits in
 * the board cell given by its two coordinates. It then checks that each bottom button opens its
 * screen. Tapping the barracks cell opens AttackForces filtered to it, listing a Parachuter row,
 * and tapping the power plant shows its power dialog.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivofen.gota.action.engine.MapManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeBaseTest extends GameTestBase {

    @Test
    public void baseShowsTheBuildingsAndOpensEveryScreen() throws Exception {
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1),
                building("Barracks", "PRODUCTION", 1, 2));
        HomeBaseActivity base = start(HomeBaseActivity.class);
        assertEquals("Barracks", MapManager.worldBoard.getCells()[1][2].unitMapObject.mapItem.getName());

        // buttons and screens are parallel arrays: the button at index i must open the screen at
        // index i.
        int[] buttons = {R.id.btnHQ, R.id.btnProduction, R.id.btnDefense, R.id.btnAttackCenter, R.id.btnMissions};
        Class<?>[] screens = {HQActivity.class, ProductionActivity.class, DefenseActivity.class,
                AttackCenterActivity.class, MissionsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            base.findViewById(buttons[i]).performClick();
            // asSubclass narrows the Class<?> so next can expect that activity type.
            next(base, screens[i].asSubclass(android.app.Activity.class));
        }

        tapCell(MapManager.worldMapWidget, 1, 2);
        AttackForcesActivity forces = next(base, AttackForcesActivity.class);
        // The filter extra carries the tapped building's name.
        assertEquals("Barracks", forces.getIntent().getStringExtra(AttackForcesActivity.FILTER_PRODUCTION));
        row(forces, "Parachuter");

        tapCell(MapManager.worldMapWidget, 1, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("10 KW. Consuming: 4 KW", dialogText(R.id.tvOutput));
    }
}
