/*
 * Plays one whole attack from the attack center through the world map into the battle, then checks
 * the result on both sides. The test first resets static ArmyManager and TutorialManager fields,
 * since statics outlive earlier tests in the same run. It relies on the world map choosing the
 * registered enemy and handing over to the battle by itself after a few seconds. After the Head
 * Quarters falls, it reads the attacker's rewards locally and the defender's record back from the
 * server. It ends by checking that the closed battle leaves nothing scheduled on the main looper.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.Attack;
import com.ls.widgets.map.model.MapObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class AttackTest extends GameTestBase {

    @Test
    public void attackAnotherPlayerWinsByHittingItsHeadQuarters() throws Exception {
        createArmy("Red Fox");
        TutorialManager.onBoardingStep = 0;
        ArmyManager.selectedArmyToAttack = null;
        ArmyManager.lastAttack = null;
        // Two missiles are given, so one is left after the single shot.
        ArmyManager.getAttackUnitByName("Musudan Missile").setAmount(2);
        Army enemy = registerArmy("Blue Wolf", 48.8, 2.3,
                building("Head Quarters", "PRODUCTION", 10, 5),
                building("Power Plant", "PRODUCTION", 20, 10),
                building("Bunker", "DEFENCE", 21, 10));

        AttackCenterActivity center = start(AttackCenterActivity.class);
        center.findViewById(R.id.btnToBattle).performClick();
        final WorldMapActivity worldMap = next(center, WorldMapActivity.class);
        waitUntil(() -> ArmyManager.selectedArmyToAttack != null);
        assertEquals(2, ArmyManager.armyItems.size());
        assertEquals(enemy.getId(), ArmyManager.selectedArmyToAttack.getId());
        assertEquals("Blue Wolf", ((TextView) worldMap.findViewById(R.id.tvUnitLabel)).getText().toString());

        // The world map moves on by itself: after three seconds it is finishing and has started
        // the battle with a weather extra.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(worldMap.isFinishing());
        Intent toBattle = shadowOf(worldMap).peekNextStartedActivity();
        assertNotNull(toBattle.getStringExtra(BattleActivity.WHEATER));
        ActivityController<BattleActivity> battleScreen = follow(worldMap, BattleActivity.class);
        final BattleActivity battle = battleScreen.get();
        // Index 0 on layer 6000 is the first building passed to registerArmy.
        waitUntil(() -> battle.battleMapWidget.getLayerById(6000L).getMapObjectCount() == 3);
        MapObject hq = battle.battleMapWidget.getLayerById(6000L).getMapObjectByIndex(0);
        assertEquals("Head Quarters", hq.getLabel());

        // Paused, the missile waits on the board; START lets it fly to the Head Quarters.
        battle.findViewById(R.id.btnStartPause).performClick();
        pickUnit(battle, "Musudan Missile");
        // Column 10, row 5 of the board, the view with id 2, is the Head Quarters cell. The placed
        // missile becomes the one object on layer 7000.
        tapCell(battle.findViewById(2), 10, 5);
        assertEquals(1, battle.battleMapWidget.getLayerById(7000L).getMapObjectCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(hq.isDestroyed);
        battle.findViewById(R.id.btnStartPause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(hq.isDestroyed);
        // Destroying the Head Quarters alone brings the score to the full 5/5, though the Power
        // Plant and Bunker still stand.
        assertEquals("5/5", ((TextView) battle.findViewById(R.id.resourcesValue)).getText().toString());
        waitUntil(() -> ArmyManager.lastAttack != null && ArmyManager.army.getBattleExperience() == 21);

        assertEquals(View.VISIBLE, battle.findViewById(R.id.resultContainer).getVisibility());
        assertEquals("Victory", ((TextView) battle.findViewById(R.id.tvBattleResult)).getText().toString());
        assertEquals("+5", ((TextView) battle.findViewById(R.id.tvGoldEarned)).getText().toString());
        // 355 is the 5 gold shown as earned on top of the 350 the army starts with.
        assertEquals(355, ArmyManager.army.getResources());
        assertEquals(1, ArmyManager.army.getTotalSuccessfullAttacks());
        assertEquals(1, ArmyManager.getAttackUnitByName("Musudan Missile").getAmount());
        assertEquals(21, storedArmy().getBattleExperience());
        assertEquals(battle.getString(R.string.attack_successful), WarLogManager.warLog.get(0).getTitle());

        Army defender = call(cb -> RemoteService.getInstance().getArmyServiceApi().restoreArmy(enemy.getAccessToken(), cb));
        Attack received = defender.getAttacks().get(0);
        assertEquals(Attack.AttackResult.SUCCESS, received.getAttackResult());
        assertEquals(ArmyManager.army.getId(), received.getAttackerId());
        // The defender's record counts only the Head Quarters: its first map item is marked
        // destroyed, and the Power Plant, second, is not.
        assertEquals(Long.valueOf(1), received.getUnits().get("Head Quarters"));
        assertTrue(defender.getMapItems().get(0).getIsDestroyed());
        assertFalse(defender.getMapItems().get(1).getIsDestroyed());

        // Back home, once its last effects are over, nothing of the battle is left to run.
        battle.findViewById(R.id.btnReturnHome).performClick();
        battleScreen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Duration.ZERO means the paused main looper has no task left scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
