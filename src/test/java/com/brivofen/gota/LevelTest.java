/*
 * Checks how level and army rank rise. The first test enters the home base with enough worth and
 * attacks: it expects one level dialog and one rank dialog plus two war log entries. None of these
 * may repeat on resume or after a restart through WelcomeActivity. The other tests call
 * ArmyManager.checkLevel and checkArmyRank directly on a fresh army from freshArmy, stepping
 * through worth targets, gold caps and attack thresholds.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.vo.client.LogItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Level and army rank rise on the home base, and the steps they follow. */
public class LevelTest extends GameTestBase {

    @Test
    public void baseShowsLevelAndRankUpOnceAndLogsThem() throws Exception {
        armyWithBase(building("Power Plant", "PRODUCTION", 1, 1), building("Bunker", "DEFENCE", 2, 1));
        // 5 successful attacks lift rank 1 to 2, matching the {1, 5, 2} step of the rank table
        // below.
        ArmyManager.army.setBattleExperience(180);
        ArmyManager.army.setTotalSuccessfullAttacks(5);
        ArmyManager.army.setLatLng(new com.brivofen.gota.vo.server.LatLng(48.8, 2.3));
        // Saved so the stored army, and the restart later, start from these figures.
        ArmyManager.saveArmyOnLocal(org.robolectric.RuntimeEnvironment.getApplication());
        // The log size is noted first so exactly two new entries can be counted.
        int logSize = WarLogManager.warLog.size();

        ActivityController<HomeBaseActivity> base = Robolectric.buildActivity(HomeBaseActivity.class).setup();
        HomeBaseActivity home = base.get();

        // Worth 20 (power plant) + 2 (the bunker's KW) + 180 experience passes the 200 of level 1.
        assertEquals(202L, ArmyManager.army.getWorth());
        assertEquals(2L, storedArmy().getLevel());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The level dialog is shown just before the rank dialog, so they are the last two in the
        // shown list.
        Dialog level = dialogs.get(dialogs.size() - 2), rank = dialogs.get(dialogs.size() - 1);
        int shown = dialogs.size(); // the list is live: it grows with every dialog shown later
        assertEquals(home.getString(R.string.congras_you_are_now_level) + " 2", text(level, R.id.messageAction));
        assertEquals("PRIVATE FIRST CLASS", text(rank, R.id.newRankValue));
        assertEquals(2, ArmyManager.army.getAggressiveRank());
        // One entry for the level rise and one for the rank rise.
        assertEquals(logSize + 2, WarLogManager.warLog.size());
        assertTrue(logged(home.getString(R.string.level_up_message) + " 2"));
        assertTrue(logged(home.getString(R.string.army_rank_up_message) + " Private First Class"));

        // Resuming must not show either dialog or log either rise again.
        base.pause().resume();
        assertEquals(shown, dialogs.size());
        assertEquals(logSize + 2, WarLogManager.warLog.size());

        // The game starts again with what was stored: the new worth and rank, so nothing shows or is logged twice.
        assertEquals(202L, storedArmy().getWorth());
        com.brivofen.gota.storage.TutorialManager.saveOnLocal(home);
        base.pause().stop().destroy();
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // The welcome screen finishes before it hands over to the home base.
        waitUntil(welcome::isFinishing);
        next(welcome, HomeBaseActivity.class);
        assertEquals(2, ArmyManager.army.getAggressiveRank());
        assertEquals(shown, dialogs.size());
        assertEquals(logSize + 2, WarLogManager.warLog.size());
    }

    @Test
    public void levelRisesPastItsWorthTargetAndRaisesTheGoldCap() {
        FragmentActivity activity = freshArmy();
        // Each level raises the cap by 135: 405 + 135 × (level − 1).
        long[] goldCaps = {405, 540, 675, 810, 945};
        for (int level = 1; level <= 5; level++) {
            ArmyManager.army.setLevel(level);
            assertEquals(goldCaps[level - 1], ArmyManager.getMaxResourcesAllowed());
            // A worth equal to the target does not raise the level and checkLevel returns false;
            // one more point raises it and returns true.
            ArmyManager.army.setWorth(ArmyManager.getNextLevelWorth());
            assertFalse(ArmyManager.checkLevel(activity, activity.getLayoutInflater(), null, false, null));
            ArmyManager.army.setWorth(ArmyManager.getNextLevelWorth() + 1);
            assertTrue(ArmyManager.checkLevel(activity, activity.getLayoutInflater(), null, false, null));
            assertEquals(level + 1, ArmyManager.army.getLevel());
        }
        // A big worth skips levels; losing worth never lowers the level; an improvement adds one.
        ArmyManager.army.setLevel(1);
        // From level 1, a worth of 2000 passes several targets in one call and lands on level 10.
        ArmyManager.army.setWorth(2000);
        assertTrue(ArmyManager.checkLevel(activity, activity.getLayoutInflater(), null, false, null));
        assertEquals(10, ArmyManager.army.getLevel());
        ArmyManager.army.setWorth(0);
        // Worth 0 returns false and leaves level 10 in place. With the fourth argument true, the
        // next call adds one level anyway, and the new level is saved.
        assertFalse(ArmyManager.checkLevel(activity, activity.getLayoutInflater(), null, false, null));
        assertTrue(ArmyManager.checkLevel(activity, activity.getLayoutInflater(), null, true, null));
        assertEquals(11, ArmyManager.army.getLevel());
        assertEquals(11, ArmyManager.loadArmyFromLocal(activity).getLevel());
    }

    @Test
    public void armyRankRisesOneStepAtSuccessfulAttackThresholdsUpTo25() {
        FragmentActivity activity = freshArmy();
        // {stored rank, successful attacks, rank after}
        int[][] steps = {{1, 4, 1}, {1, 5, 2}, {1, 30, 2}, {2, 17, 2}, {2, 20, 2}, {2, 21, 3}, {3, 39, 3}, {3, 40, 4},
                {24, 1825, 25}, {25, 1976, 25}};
        for (int[] step : steps) {
            ArmyManager.army.setAggressiveRank(step[0]);
            ArmyManager.army.setTotalSuccessfullAttacks(step[1]);
            ArmyManager.checkArmyRank(activity, activity.getLayoutInflater(), null, null);
            // The message names the stored rank and attack count, so a failing step can be found.
            assertEquals(step[0] + " at " + step[1], step[2], ArmyManager.army.getAggressiveRank());
        }
    }

    private static FragmentActivity freshArmy() {
        // A plain FragmentActivity supplies the context and layout inflater that checkLevel and
        // checkArmyRank take.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArmyManager.initMissions();
        ArmyManager.initArmy("Rising Army");
        WarLogManager.init(activity, true);
        return activity;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean logged(String message) {
        // Linear search for an exact message match across the whole war log.
        for (LogItem item : WarLogManager.warLog) {
            if (item.getMessage().equals(message)) {
                return true;
            }
        }
        return false;
    }
}
