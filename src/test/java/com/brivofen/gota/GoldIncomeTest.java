/*
 * Checks the gold that resource mines bring in, which is credited when the Production, Defense or
 * AttackForces screen is set up. Each test builds a base, sets the gold, and backdates the last
 * count through CountersManager. It then starts a screen and compares the in-memory army, the
 * stored army and the text shown. Every step shares the static ArmyManager.army, so a test sets
 * all of its gold and level itself.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.Point;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Gold the mines bring in, counted when Production, Defense or AttackForces comes up. */
public class GoldIncomeTest extends GameTestBase {

    /**
     * One income cycle in milliseconds. The asserts below pay 5 gold per intact mine per full
     * cycle, and a partial cycle pays nothing.
     */
    private static final long CYCLE = 450000;

    /** The mines' gold was last counted that many milliseconds ago. */
    private static void lastCountedAgo(long ms) {
        // Stores now minus ms as the time of the last count, so the next count sees ms of elapsed
        // time.
        CountersManager.saveResourcesCounterOnLocal(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - ms);
    }

    @Test
    public void eachIntactMineBringsFiveGoldPerCycleWhenProductionComesUp() throws Exception {
        // The fourth mine is built with its last flag true. The test name counts only intact
        // mines, so only the two mines from building(...) earn gold.
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1),
                building("Resource Mine", "PRODUCTION", 3, 1), new MapItem("Resource Mine", new Point(150, 250), "PRODUCTION", true));
        ArmyManager.army.setResources(100);
        // Two full cycles plus 60 s: 2 mines × 2 cycles × 5 = 20, so 100 becomes 120. The extra
        // minute is under a cycle and adds nothing.
        lastCountedAgo(2 * CYCLE + 60000);
        ActivityController<ProductionActivity> production = Robolectric.buildActivity(ProductionActivity.class).setup();
        assertEquals(120, ArmyManager.army.getResources());
        // The credited gold must also reach storage, not just the in-memory army.
        assertEquals(120, storedArmy().getResources());
        assertEquals("120", text(production.get(), R.id.resourcesValue));

        // Pausing and resuming leaves the gold at 120: cycles already credited are not paid twice.
        production.pause().resume();
        assertEquals(120, ArmyManager.army.getResources());
    }

    @Test
    public void goldIsCappedByTheLevelOnDefenseAndAttackForces() throws Exception {
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Resource Mine", "PRODUCTION", 2, 1),
                building("Resource Mine", "PRODUCTION", 3, 1), building("Barracks", "PRODUCTION", 1, 2));
        ArmyManager.army.setResources(400);
        // One cycle gives 400 + 2 × 5 = 410, but level 1 caps gold at 405.
        lastCountedAgo(CYCLE);
        DefenseActivity defense = start(DefenseActivity.class);
        assertEquals(405, ArmyManager.army.getResources());
        assertEquals("Gold Max: 405", text(defense, R.id.maxResources));

        // At level 2 the cap is 540. 525 + 2 mines × 2 cycles × 5 = 545, which is held to 540.
        ArmyManager.army.setLevel(2);
        ArmyManager.army.setResources(525);
        lastCountedAgo(2 * CYCLE);
        // AttackForcesActivity is given the FILTER_PRODUCTION extra naming the barracks, so it
        // opens for that building.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttackForcesActivity.class)
                .putExtra(AttackForcesActivity.FILTER_PRODUCTION, "Barracks");
        AttackForcesActivity forces = Robolectric.buildActivity(AttackForcesActivity.class, intent).setup().get();
        assertEquals(540, ArmyManager.army.getResources());
        assertEquals("Gold Max: 540", text(forces, R.id.maxResources));
    }
}
