/*
 * Plays single-player missions end to end. The tests open MissionsActivity, tap a row, confirm the
 * dialog and follow the started MissionsBattleActivity. They then pick an attack unit, tap target
 * cells on the battle map and advance the main looper's clock so the attacks play out. The results
 * are checked on screen and in the stored army: coins, rewards, mission progress, attacks and
 * experience. One test wins mission 5 and then checks that surrendering afterwards changes nothing
 * and that no scheduled work is left after the screen is destroyed. One shows that a mission with
 * no progress entry still starts. One loses mission 1 by hitting the survivors.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.RewardManager;
import com.brivofen.gota.vo.server.Army;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class MissionsTest extends GameTestBase {

    /**
     * Set by startMission. It is kept as a controller so the first test can later pause, stop and
     * destroy the battle screen.
     */
    private ActivityController<MissionsBattleActivity> battleScreen;

    /** Opens the missions list, taps a mission's row, confirms it and returns its battle. */
    private MissionsBattleActivity startMission(MissionsActivity missions, int row) {
        ListView list = missions.findViewById(R.id.missionsView);
        // The row view is built with the adapter's getView and passed to the click together with
        // its position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        tapOk();
        battleScreen = follow(missions, MissionsBattleActivity.class);
        return battleScreen.get();
    }

    private static String text(MissionsBattleActivity battle, int id) {
        return ((TextView) battle.findViewById(id)).getText().toString();
    }

    @Test
    public void winningSpringTidesPaysCrystalsACrateAndCompletesIt() throws Exception {
        createArmy("Sea Hawk");
        ArmyManager.getAttackUnitByName("Nuclear Bomber").setAmount(5);
        MissionsActivity missions = start(MissionsActivity.class);
        // Five missions are listed and none are completed for a new army.
        assertEquals(5, ((ListView) missions.findViewById(R.id.missionsView)).getAdapter().getCount());
        assertEquals("MISSIONS (0/5 COMPLETED)", ((TextView) missions.findViewById(R.id.missionsTitleText)).getText().toString());

        // In both tests the mission id is the row index plus one: row 4 opens mission 5 and row 0
        // opens mission 1.
        MissionsBattleActivity battle = startMission(missions, 4);
        assertEquals(5, battle.getIntent().getIntExtra(MissionsBattleActivity.MISSION_ID, -1));
        // Each bomb hits 4 x 4 cells from its target: together they cover the 18 sea ports.
        pickUnit(battle, "Nuclear Bomber");
        // Five bombs, one for each target cell, matching the five bombers given above.
        int[][] targets = {{3, 4}, {3, 8}, {3, 12}, {27, 5}, {30, 9}};
        for (int[] cell : targets) {
            tapCell(battle.findViewById(4), cell[0], cell[1]);
        }
        // Six seconds of looper time are needed for the attack effects and the result to play out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals("18/18", text(battle, R.id.resourcesValue));
        assertEquals(battle.getString(R.string.mission_completed), text(battle, R.id.tvBattleResult));
        Army saved = storedArmy();
        // The failed mission leaves a new army at 15 coins, so winning adds 3.
        assertEquals(15 + 3, saved.getBlackCoins());
        assertEquals(1, saved.getRewards().size());
        assertEquals(RewardManager.REWARD_TYPE.SUPPLY_CRATE, saved.getRewards().get(0).getType());
        // A value of 100 is the progress entry for a completed mission, and the list below counts
        // it as done.
        assertEquals(Integer.valueOf(100), saved.getMissionsProgress().get(5));
        assertEquals(1, saved.getTotalSuccessfullAttacks());
        assertEquals(21, saved.getBattleExperience());
        // All five bombers were spent on the five targets.
        assertEquals(0, ArmyManager.getAttackUnitByName("Nuclear Bomber").getAmount());

        // Surrendering on the result screen changes nothing.
        battle.onBackPressed();
        // Confirms the surrender dialog.
        tapOk();
        assertEquals(1, ((ViewGroup) battle.findViewById(R.id.attackUnitsDestroyedContainer)).getChildCount());
        assertEquals(21, storedArmy().getBattleExperience());

        // Back home, once its last effects are over, nothing of the battle is left to run.
        battle.findViewById(R.id.btnReturnHome).performClick();
        // After the home click the controller is driven to destroy, and five more seconds let the
        // running effects end. Then no task may be left on the main looper.
        battleScreen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // The list counts it as done.
        missions = start(MissionsActivity.class);
        assertEquals("MISSIONS (1/5 COMPLETED)", ((TextView) missions.findViewById(R.id.missionsTitleText)).getText().toString());
    }

    @Test
    public void aMissionWithNoProgressEntryYetCanBeStarted() throws Exception {
        createArmy("Sea Hawk");
        ArmyManager.getAttackUnitByName("Musudan Missile").setAmount(1);
        // This army is left with no progress entry for the first mission before the list is
        // opened.
        ArmyManager.army.getMissionsProgress().remove(1);
        MissionsActivity missions = start(MissionsActivity.class);
        ListView list = missions.findViewById(R.id.missionsView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Find & Rescue", dialogText(R.id.tvMessage));
        tapOk();
        // The confirmation starts the battle for mission 1 even without an entry.
        assertEquals(1, shadowOf(missions).getNextStartedActivity().getIntExtra(MissionsBattleActivity.MISSION_ID, -1));
    }

    @Test
    public void hittingTheSurvivorsFailsFindAndRescueWithoutReward() throws Exception {
        createArmy("Sea Hawk");
        ArmyManager.getAttackUnitByName("Musudan Missile").setAmount(1);
        MissionsBattleActivity battle = startMission(start(MissionsActivity.class), 0);
        assertEquals(1, battle.getIntent().getIntExtra(MissionsBattleActivity.MISSION_ID, -1));
        // The survivors squat at cells 16 and 17 of row 11; the missile hits both.
        pickUnit(battle, "Musudan Missile");
        // One missile at column 16, row 11.
        tapCell(battle.findViewById(4), 16, 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(battle.getString(R.string.mission_defeat), text(battle, R.id.tvBattleResult));
        assertEquals(battle.getString(R.string.hit_friendly_forces), text(battle, R.id.tvResultRank));
        Army saved = storedArmy();
        // Defeat leaves coins at 15, rewards null, progress 0 and the attack count at 0, but the
        // missile is still used up.
        assertEquals(15, saved.getBlackCoins());
        assertNull(saved.getRewards());
        assertEquals(Integer.valueOf(0), saved.getMissionsProgress().get(1));
        assertEquals(0, saved.getTotalSuccessfullAttacks());
        assertEquals(0, ArmyManager.getAttackUnitByName("Musudan Missile").getAmount());
    }
}
