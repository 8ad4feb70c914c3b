/*
 * Checks the defender's side of an attack. One test stores another player's attack on the server,
 * then starts the app. It expects the welcome screen to pass to the home base, and by the time
 * that base is set up the loss is saved, one war-log entry is added and the attacked dialog held
 * in DialogManager is showing. The other test calls ArmyManager.updateAttackOnUnit directly on a
 * fresh army to see how losses come off attack units.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.LatLng;
import com.brivofen.gota.vo.server.MapItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.AbstractMap;
import java.util.Collections;

/** An attack by another player reaches the defender at its next start. */
public class AttackedTest extends GameTestBase {

    @Test
    public void attackReceivedIsAppliedLoggedForRevengeAndShownOnce() throws Exception {
        final MapItem bunker = building("Bunker", "DEFENCE", 3, 2);
        armyWithBase(bunker, building("Power Plant", "PRODUCTION", 1, 1));
        final Army me = ArmyManager.army;
        me.setLatLng(new LatLng(10, 20));
        ArmyManager.saveArmyOnLocal(RuntimeEnvironment.getApplication());
        final Army raider = registerArmy("Raider", 11, 21);
        // The attack is posted with the raider's token and lists the bunker, so that bunker is the
        // loss the defender should take.
        call((retrofit.Callback<Attack> cb) -> RemoteService.getInstance().getAttackServiceApi().attackArmy(
                raider.getAccessToken(), me.getId(), raider.getId(), true, Collections.singletonList(bunker), cb));
        // The log size is read after the attack is posted but before start-up, so exactly one
        // entry can be counted as new.
        int logSize = WarLogManager.warLog.size();

        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitUntil(welcome::isFinishing);
        Intent toBase = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeBaseActivity.class.getName(), toBase.getComponent().getClassName());
        // The home base is built from the intent the welcome screen started, so it gets whatever
        // extras that screen put on it.
        ActivityController<HomeBaseActivity> base = Robolectric.buildActivity(HomeBaseActivity.class, toBase).setup();

        AlertDialog dialog = DialogManager.attackedDialog;
        assertTrue(dialog.isShowing());
        // The count in the message is 1 for the single attack, and the destroyed total is 1 for
        // the bunker.
        assertEquals(welcome.getString(R.string.we_have_been_attacked) + " 1 " + welcome.getString(R.string.times),
                ((TextView) dialog.findViewById(R.id.messageAction)).getText().toString());
        assertEquals(welcome.getString(R.string.total_units_destroyed) + "1",
                ((TextView) dialog.findViewById(R.id.totalUnitsDestroyed)).getText().toString());
        assertEquals(logSize + 1, WarLogManager.warLog.size());
        LogItem entry = null;
        // The loop keeps the last entry whose attacker id is the raider's.
        for (LogItem item : WarLogManager.warLog) {
            if (raider.getId().equals(item.getAttackerId())) {
                entry = item;
            }
        }
        assertEquals("Raider", entry.getAttackerName());
        assertTrue(entry.getIsAttackSuccess());
        assertTrue(entry.getMessage().endsWith(" Raider"));
        // Storage marks the attack as updated and the bunker, first of the base's items, as
        // destroyed.
        assertTrue(storedArmy().getAttacks().get(0).getUpdated());
        assertTrue(storedArmy().getMapItems().get(0).getIsDestroyed());

        // Pausing and resuming the base keeps the same dialog object and adds no log entry, so the
        // attack is handled once.
        base.pause().resume();
        assertSame(dialog, DialogManager.attackedDialog);
        assertEquals(logSize + 1, WarLogManager.warLog.size());
    }

    @Test
    public void lossesComeOffTheNamedAttackUnitWhateverTheCaseAndNeverBelowZero() {
        ArmyManager.initMissions();
        ArmyManager.initArmy("Target");
        Army army = ArmyManager.army;
        ArmyManager.addAttackUnitsToArmy("Spy", 5);
        ArmyManager.addAttackUnitsToArmy("Foster", 2);

        // Names match whatever their case: 5 spies less 3 leaves 2, and 2 Fosters less 9 stops at
        // 0.
        ArmyManager.updateAttackOnUnit(new AbstractMap.SimpleEntry<>("SPY", 3L), army);
        ArmyManager.updateAttackOnUnit(new AbstractMap.SimpleEntry<>("foster", 9L), army);
        assertEquals(2, ArmyManager.getAttackUnitByName("Spy").getAmount());
        assertEquals(0, ArmyManager.getAttackUnitByName("Foster").getAmount());
        // A destroyed building is no attack unit: nothing else changes.
        ArmyManager.updateAttackOnUnit(new AbstractMap.SimpleEntry<>("Bunker", 1L), army);
        // The total of 2 is the remaining spies alone, so the Bunker entry took nothing.
        assertEquals(2, ArmyManager.getTotalAttackUnits(army));
    }
}
