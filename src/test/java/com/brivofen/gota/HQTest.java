/*
 * Drives the HQ screen of a newly created army that has entered its base. It checks the worth,
 * level, rank, clan and unit counts, the unread-message label, and the tutorial, which hides for
 * good once finished. ArmyManager.clan and totalMessagesCount are static, so they are set inside
 * the test and cleared after it.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.Point;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class HQTest extends GameTestBase {

    /**
     * Reads the current text of a TextView on the HQ screen.
     */
    private static String text(HQActivity hq, int id) {
        return ((TextView) hq.findViewById(id)).getText().toString();
    }

    /**
     * Both fields are static and outlive the test. Clearing them keeps later tests from starting
     * in a clan or with unread messages.
     */
    @After
    public void leaveClan() {
        ArmyManager.clan = null;
        ArmyManager.totalMessagesCount = 0;
    }

    @Test
    public void hqShowsTheArmysFiguresAndItsTutorialEndsWithItsFlagSaved() throws Exception {
        LocateArmyMapActivity locate = createArmy("Blue Hawk");
        // A power plant and a mine (20 worth each), a destroyed bunker (no worth), 3 parachuters,
        // one battle star (7), second in a clan, 3 messages on the server and none read.
        ArmyManager.army.setMapItems(new ArrayList<>(Arrays.asList(
                new MapItem("Power Plant", new Point(100, 100), "PRODUCTION", false),
                new MapItem("Resource Mine", new Point(200, 100), "PRODUCTION", false),
                new MapItem("Bunker", new Point(300, 100), "DEFENCE", true))));
        ArmyManager.army.getAttackUnits().get(0).setAmount(3);
        ArmyManager.army.setBattleExperience(7);
        // Only rank is given in the JSON, so every other Clan field keeps its default.
        ArmyManager.clan = new Gson().fromJson("{\"rank\":2}", Clan.class);
        ArmyManager.totalMessagesCount = 3;
        ArmyManager.beforeArmy = null;
        HomeBaseActivity base = enterBase(locate);
        base.findViewById(R.id.btnHQ).performClick();
        // The controller is kept, not just the activity, so the screen can be paused and resumed
        // below.
        org.robolectric.android.controller.ActivityController<HQActivity> controller = follow(base, HQActivity.class);
        HQActivity hq = controller.get();

        // 20 + 20 for the two intact buildings and 7 for the battle star; the destroyed bunker
        // adds nothing, giving 47.
        assertEquals("47 xp", text(hq, R.id.worthValue));
        assertEquals(24, ((ProgressBar) hq.findViewById(R.id.rankProgress)).getProgress());
        assertEquals("1", text(hq, R.id.levelValue));
        assertEquals(String.valueOf(ArmyManager.army.getRank()), text(hq, R.id.rankValue));
        assertEquals(ArmyManager.getNameForArmyRank().toUpperCase(), text(hq, R.id.armyRankNameValue));
        assertEquals("Blue Hawk", text(hq, R.id.armyTitleValue));
        assertEquals("2", text(hq, R.id.clanRankValue));
        // The power plant and mine make 2 production units; the defence count of 1 still includes
        // the destroyed bunker.
        assertEquals("2", text(hq, R.id.productionUnitsValue));
        assertEquals("1", text(hq, R.id.defenceForcesValue));
        assertEquals("3", text(hq, R.id.attackForcesValue));
        // All 3 server messages are unread, so the label shows +3.
        assertEquals("Messages(+3)", text(hq, R.id.message));
        // The three are read on the messages screen: back at the front, HQ counts none.
        com.brivofen.gota.storage.MessagesManager.setMessagesCount(new com.brivofen.gota.vo.server.MessageCount(3L), hq);
        controller.pause().resume();
        assertEquals("Messages", text(hq, R.id.message));

        View tutorial = hq.findViewById(R.id.tutorialContainer);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // Six taps move the tutorial to its seventh text. The tap after that closes it and saves
        // the HQ flag as done.
        for (int step = 1; step <= 6; step++) {
            hq.findViewById(R.id.nextTutorial).performClick();
        }
        assertEquals("This is the count summary of your units.", text(hq, R.id.tutorialText));
        hq.findViewById(R.id.nextTutorial).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        assertTrue(TutorialManager.loadFromLocal(hq).get("HQ"));
        // A new HQ screen reads the saved flag and keeps the tutorial hidden.
        assertEquals(View.GONE, start(HQActivity.class).findViewById(R.id.tutorialContainer).getVisibility());
    }
}
