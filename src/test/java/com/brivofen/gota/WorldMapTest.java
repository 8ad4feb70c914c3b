/*
 * Checks that the world map starts no battle without a picked enemy. A random attack with only the
 * player's army on the map closes the map, and an on-target attack whose target is absent keeps it
 * open. A training-camp map left during its wait opens nothing. Each case then idles the main
 * looper past the wait and looks for a started activity.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.vo.server.ArmyItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The server here knows only the player's own army. */
public class WorldMapTest extends GameTestBase {

    @Test
    public void noBattleStartsWithoutAnEnemyPickedOnTheMap() throws Exception {
        createArmy("Lone Wolf");
        TutorialManager.onBoardingStep = 0;
        ArmyManager.selectedArmyToAttack = null;

        // A random attack with no other army on the map closes the map.
        ArmyManager.armyItems = null;
        final WorldMapActivity random = start(WorldMapActivity.class);
        waitUntil(() -> ArmyManager.armyItems != null);
        // The only army loaded is the player's own.
        assertEquals(1, ArmyManager.armyItems.size());
        assertTrue(random.isFinishing());

        // An on-target attack whose target is not on the map stays on it.
        ArmyItem gone = new ArmyItem();
        // This id is not on the server, so the target cannot be found on the map.
        gone.setId("army-that-left");
        gone.setName("Deserter");
        OnTargetManager.setArmy(gone, RuntimeEnvironment.getApplication());
        ArmyManager.armyItems = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorldMapActivity.class)
                .putExtra(WorldMapActivity.ATTACK_TYPE, WorldMapActivity.ON_TARGET);
        final WorldMapActivity onTarget = Robolectric.buildActivity(WorldMapActivity.class, intent).setup().get();
        waitUntil(() -> ArmyManager.armyItems != null);
        assertFalse(onTarget.isFinishing());

        // Four seconds passes any delayed battle start; neither map may have opened one or picked
        // an enemy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(random).getNextStartedActivity());
        assertNull(shadowOf(onTarget).getNextStartedActivity());
        assertNull(ArmyManager.selectedArmyToAttack);
    }

    @Test
    public void leavingTheMapDuringTheWaitOpensNoBattle() throws Exception {
        // The first run's training camp: the battle would open 3 s after the map.
        createArmy("Rookie");
        TutorialManager.onBoardingStep = 18;
        ActivityController<WorldMapActivity> map = Robolectric.buildActivity(WorldMapActivity.class).setup();
        assertEquals(map.get().getString(R.string.training_camp_name), text(map.get(), R.id.tvUnitLabel));
        // Backing out and destroying the map before the wait ends must cancel the battle it would
        // open.
        map.get().onBackPressed();
        map.pause().stop().destroy();
        // Reset so the step set here does not carry into later code.
        TutorialManager.onBoardingStep = 0;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(map.get()).getNextStartedActivity());
    }
}
