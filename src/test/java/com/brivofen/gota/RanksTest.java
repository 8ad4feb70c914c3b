/*
 * Checks the ranks screen against the army list the game keeps in ArmyManager, using players and
 * screens made by the GameTestBase helpers. The first test reaches the screen from HQ and checks
 * three things: the order by worth, the rank shown in the header and in each row, and that tapping
 * another army asks to message it and lands on the messages screen addressed to it. The second
 * test covers the player's own row, the marking of the army on target, and the rule that a loaded
 * list is reused until DirtyManager.updateRanks asks for a reload.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A ListView makes child views only for rows that fit on screen, so a 2000dp tall screen lets
 * every row be laid out and getChildAt(i) find each one.
 */
@Config(qualifiers = "h2000dp")
public class RanksTest extends GameTestBase {

    /** Leaves nothing of these players' sessions to the next test. */
    @After
    public void leaveDevice() {
        play(null);
    }

    /** The ranks list of a screen once it is shown. */
    private static ListView ranks(RanksActivity screen) throws Exception {
        ListView list = screen.findViewById(R.id.ranksListView);
        // The adapter is set only once the ranks have loaded, so reading rows before this would
        // find none.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void ranksListArmiesByWorthAndOpenAMessageToOne() throws Exception {
        Army titan = newPlayer("Titan");
        // With worth 900, Titan is expected at the top, ahead of the new player.
        titan.setWorth(900);
        play(titan);
        relaunch();
        Army me = newPlayer("Rookie");
        HQActivity hq = start(HQActivity.class);
        hq.findViewById(R.id.showRanks).performClick();
        RanksActivity screen = next(hq, RanksActivity.class);
        ListView list = ranks(screen);

        List<String> names = names(list);
        assertEquals("Titan", names.get(0));
        // The worth column reads the worth followed by the level in brackets.
        assertEquals("900(L1)", text(list.getChildAt(0), R.id.worthValue));
        int mine = names.indexOf("Rookie (you)");
        assertEquals("#" + me.getRank(), text(screen, R.id.rankValue));
        assertEquals("#" + me.getRank(), text(list.getChildAt(mine), R.id.rankValue));
        for (int i = 0; i < names.size(); i++) {
            assertEquals("#" + (i + 1), text(list.getChildAt(i), R.id.rankValue));
            // ArmyManager.armyItems is in the same order as the rows, so its worth must not rise
            // from one row to the next.
            assertTrue(i == 0 || ArmyManager.armyItems.get(i - 1).getWorth() >= ArmyManager.armyItems.get(i).getWorth());
        }

        tapRow(list, "Titan");
        assertEquals("Would like to message Titan?", dialogText(R.id.tvMessage));
        tapOk();
        MessagesActivity messages = next(screen, MessagesActivity.class);
        // Confirming the dialog stores the chosen army's id as the message recipient.
        assertEquals(titan.getId(), MessagesManager.toId);
        assertEquals("To: Titan", text(messages, R.id.tvTo));
    }

    @Test
    public void ownRowIsScrolledToAndNotTappableTargetIsMarkedAndTheListIsKept() throws Exception {
        Army target = newPlayer("Marked");
        newPlayer("Watcher");
        ArmyItem onTarget = new ArmyItem();
        onTarget.setId(target.getId());
        onTarget.setName(target.getName());
        // Saving Marked as the target makes its row show " (target)" after the name.
        OnTargetManager.setArmy(onTarget, RuntimeEnvironment.getApplication());

        RanksActivity screen = start(RanksActivity.class);
        ListView list = ranks(screen);
        List<String> names = names(list);
        assertTrue(names.contains("Marked (target)"));
        assertEquals(names.indexOf("Watcher (you)"), shadowOf(list).getSmoothScrolledPosition());
        // The player's own row hides its arrow, and a tap on it opens no dialog.
        assertEquals(View.INVISIBLE, list.getChildAt(names.indexOf("Watcher (you)")).findViewById(R.id.ivArrow).getVisibility());
        tapRow(list, "Watcher (you)");
        assertNull(ShadowDialog.getLatestDialog());

        // The list is kept until ranks are marked out of date; a rank of -1 reads "Not Available".
        registerArmy("Latecomer", 1, 2);
        ArmyManager.army.setRank(-1);
        screen = start(RanksActivity.class);
        // Latecomer is not listed because the screen reuses the list it already loaded.
        assertFalse(names(ranks(screen)).contains("Latecomer"));
        assertEquals("Not Available", text(screen, R.id.rankValue));
        DirtyManager.updateRanks = true;
        assertTrue(names(ranks(start(RanksActivity.class))).contains("Latecomer"));
        // Loading the list again clears the out-of-date flag.
        assertFalse(DirtyManager.updateRanks);
    }
}
