/*
 * Follows an attacker from the war log to a battle. Tapping the logged attack and confirming puts
 * its attacker on target, and the Attack Center then offers an on-target attack. The world map,
 * opened with ON_TARGET, selects that army, shows its name and starts a battle after a wait. Last,
 * the ranks screen marks the same army. Because nine other armies share the map, finding the
 * raider selected shows the target was used rather than any army on the map.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.Army;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RevengeTest extends GameTestBase {

    @Test
    public void anAttackerPutOnTargetIsTheEnemyPickedOnTheWorldMap() throws Exception {
        createArmy("Red Fox");
        TutorialManager.onBoardingStep = 0;
        // Cleared so that the wait below sees only the map's own pick.
        ArmyManager.selectedArmyToAttack = null;
        Army raider = registerArmy("Night Raider", 35.7, 139.7, building("Head Quarters", "PRODUCTION", 10, 5));
        // Other armies on the map, any of which a random attack could pick.
        for (int i = 1; i <= 9; i++) {
            registerArmy("Bystander " + i, 5 * i, 10 * i, building("Head Quarters", "PRODUCTION", 10, 5));
        }
        LogItem attacked = new LogItem("We have been attacked", "Home base attacked by Night Raider", System.currentTimeMillis(), R.drawable.star);
        // The attacker id and name on the log entry are what the tap uses to set the target.
        attacked.setAttackerId(raider.getId());
        attacked.setAttackerName("Night Raider");
        WarLogManager.addLog(attacked, RuntimeEnvironment.getApplication());

        WarLogActivity warLog = start(WarLogActivity.class);
        ListView entries = warLog.findViewById(R.id.warLogListView);
        // The first row is the only entry, the attack logged above.
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        tapOk();
        assertEquals("We got him on our target!!", ShadowToast.getTextOfLatestToast());
        // The target is also saved, and loadFromLocal reads it back as a list headed by the
        // raider.
        assertEquals(raider.getId(), OnTargetManager.loadFromLocal(warLog).get(0).getId());

        AttackCenterActivity center = start(AttackCenterActivity.class);
        assertEquals(View.VISIBLE, center.findViewById(R.id.btnOnTarget).getVisibility());
        // The label is expected to cut the name to its first eight characters, "Night Ra",
        // followed by "...".
        assertEquals("Attack Night Ra...\n(ON TARGET)", ((TextView) center.findViewById(R.id.tvOnTarget)).getText().toString());
        center.findViewById(R.id.btnOnTarget).performClick();
        WorldMapActivity worldMap = next(center, WorldMapActivity.class);
        assertEquals(WorldMapActivity.ON_TARGET, worldMap.getIntent().getStringExtra(WorldMapActivity.ATTACK_TYPE));
        waitUntil(() -> ArmyManager.selectedArmyToAttack != null);
        assertEquals(raider.getId(), ArmyManager.selectedArmyToAttack.getId());
        assertEquals("Night Raider", ((TextView) worldMap.findViewById(R.id.tvUnitLabel)).getText().toString());
        // Advancing the main looper three seconds lets the delayed start of the battle run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(BattleActivity.class.getName(), shadowOf(worldMap).getNextStartedActivity().getComponent().getClassName());

        RanksActivity ranks = start(RanksActivity.class);
        waitUntil(() -> ((ListView) ranks.findViewById(R.id.ranksListView)).getAdapter() != null);
        ListView rows = ranks.findViewById(R.id.ranksListView);
        ListAdapter adapter = rows.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built straight from the adapter with no recycled view, so every entry is
            // read even if it would not fit on screen.
            names.add(((TextView) adapter.getView(i, null, rows).findViewById(R.id.nameValue)).getText().toString());
        }
        // Eleven rows: Red Fox, Night Raider and the nine bystanders.
        assertEquals(11, names.size());
        assertTrue(names.toString(), names.contains("Night Raider (target)"));
        assertTrue(names.contains("Bystander 1"));
    }
}
