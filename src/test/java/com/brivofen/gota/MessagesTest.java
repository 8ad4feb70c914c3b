/*
 * Drives the messages screen from several players' points of view. newPlayer and play switch the
 * army on the device, and the server keeps the messages between them. The messages helper waits
 * until the ViewFlipper leaves its first child and then reads the rows as "title: text". The send
 * helper clears earlier toasts so that its wait ends on the toast from this send only. The tests
 * cover a personal message addressed from the ranks screen and its unread count in HQ, clan
 * messages with the one-day wait for new members, replies from tapped rows, an empty text, and an
 * army with no server id.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.Message;
import com.brivofen.gota.vo.server.MessageCount;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;

/**
 * A very tall screen, so every expected row is laid out as a child of the ListView that messages
 * reads.
 */
@Config(qualifiers = "h2000dp")
public class MessagesTest extends GameTestBase {

    /** Leaves nothing of these players' sessions to the next test. */
    @After
    public void leaveDevice() {
        play(null);
    }

    /**
     * Computed as a long, 3,600,000 ms. So 24 * HOUR and 47 * HOUR / 2 = 84,600,000 ms (23.5
     * hours) cannot overflow an int.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /** The rows of the messages list once it is loaded, each as "title: text". */
    private static List<String> messages(MessagesActivity screen) throws Exception {
        // Any displayed child other than 0 counts as loaded. Idling the main looper afterwards
        // lets the ListView lay out its rows before they are read, and only rows present as
        // children are collected.
        waitUntil(() -> ((ViewFlipper) screen.findViewById(R.id.viewFlipper)).getDisplayedChild() != 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.messagesList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.message)).getText());
        }
        return rows;
    }

    private static void send(MessagesActivity screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.etMessageBody)).setText(text);
        // Without this reset, a toast left from an earlier step would end the wait before the send
        // has answered.
        ShadowToast.reset();
        screen.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static MessagesActivity openMessages(Activity from, int button) {
        from.findViewById(button).performClick();
        // Fails unless the click started MessagesActivity, and returns that new screen.
        return next(from, MessagesActivity.class);
    }

    @Test
    public void personalMessageIsAddressedFromRanksSentAndReadByTheOtherArmy() throws Exception {
        Army bravo = newPlayer("Bravo");
        newPlayer("Alpha");
        HQActivity hq = start(HQActivity.class);
        hq.findViewById(R.id.showMessages).performClick();
        // A controller is kept rather than only the activity, so the test can pause and resume
        // this same screen after the ranks screen returns.
        ActivityController<MessagesActivity> controller = follow(hq, MessagesActivity.class);
        MessagesActivity screen = controller.get();
        // A fresh player has no messages and no recipient, so the text field stays disabled until
        // one is chosen.
        assertEquals(new ArrayList<String>(), messages(screen));
        assertEquals("No Recipient", text(screen, R.id.tvTo));
        assertFalse(screen.findViewById(R.id.etMessageBody).isEnabled());

        // The recipient is picked on the ranks screen, which hands it back.
        screen.findViewById(R.id.newMessageContainer).performClick();
        RanksActivity ranks = next(screen, RanksActivity.class);
        ListView armies = ranks.findViewById(R.id.ranksListView);
        waitUntil(() -> armies.getAdapter() != null);
        tapRow(armies, "Bravo");
        tapOk();
        assertTrue(ranks.isFinishing());
        // The recipient handed back by the ranks screen shows up only after this resume.
        controller.pause().resume();
        assertEquals("To: Bravo", text(screen, R.id.tvTo));
        assertTrue(screen.findViewById(R.id.etMessageBody).isEnabled());
        // Waiting for this reload first stops it from overwriting the list that the send
        // refreshes.
        messages(screen); // the reload that the resume began ends before the send
        send(screen, "Meet at dawn");
        assertEquals("Message sent successfully!", ShadowToast.getTextOfLatestToast());
        // A successful send clears the text field.
        assertEquals("", text(screen, R.id.etMessageBody));
        assertEquals(Arrays.asList("Alpha > Bravo: Meet at dawn"), messages(screen));

        // Bravo starts the game: HQ counts one unread message until it is read.
        play(bravo);
        // Each HQ started below is new: the first shows one unread message, and the one started
        // after the list was opened shows none.
        relaunch();
        hq = start(HQActivity.class);
        assertEquals("Messages(+1)", text(hq, R.id.message));
        assertEquals(Arrays.asList("Alpha > Bravo: Meet at dawn"), messages(openMessages(hq, R.id.showMessages)));
        assertEquals("Messages", text(start(HQActivity.class), R.id.message));
    }

    @Test
    public void clanMessagesOpenForTheFounderAtOnceAndForNewMembersAfterADay() throws Exception {
        Army member = newPlayer("Recruit");
        Army founder = newPlayer("Warlord");
        clan("Sharks", "AU", founder, member);
        // Joined just now, yet as founder it is let into the clan's messages at once.
        founder.setJoinedClanDate(System.currentTimeMillis());
        ClanHQActivity hq = start(ClanHQActivity.class);
        waitUntil(() -> ArmyManager.clan != null);
        MessagesActivity screen = openMessages(hq, R.id.showMessages);
        assertEquals("To: Sharks", text(screen, R.id.tvTo));
        // In clan mode the recipient picker is hidden and the clan is the fixed addressee.
        assertEquals(View.GONE, screen.findViewById(R.id.tvRecipient).getVisibility());
        messages(screen);
        send(screen, "Hold the line");
        assertEquals(Arrays.asList("Warlord > Sharks: Hold the line"), messages(screen));
        // The clan's list leaves the personal read count as it was.
        assertEquals(0L, com.brivofen.gota.storage.MessagesManager.getMessagesCount().getCount());

        // A member who joined 23.5 hours ago waits; after a day the clan's messages open.
        play(member);
        // Half an hour short of a day, so the click opens a dialog reading "1 hours left!" instead
        // of the messages screen.
        member.setJoinedClanDate(System.currentTimeMillis() - 47 * HOUR / 2);
        hq = start(ClanHQActivity.class);
        waitUntil(() -> ArmyManager.clan != null);
        hq.findViewById(R.id.showMessages).performClick();
        assertEquals("1 hours left!", dialogText(R.id.tvDescription));
        assertNull(shadowOf(hq).getNextStartedActivity());
        // A day and one minute ago, so the same button now opens the clan's messages.
        member.setJoinedClanDate(System.currentTimeMillis() - 24 * HOUR - 60000);
        screen = openMessages(hq, R.id.showMessages);
        assertEquals(Arrays.asList("Warlord > Sharks: Hold the line"), messages(screen));
    }

    @Test
    public void repliesGoToTheOtherPartyAndEmptyOrUnregisteredMessagesAreNotSent() throws Exception {
        Army sender = newPlayer("Sender");
        Army carol = newPlayer("Carol");
        Army me = newPlayer("Receiver");
        RemoteService.MessagesServiceApi api = RemoteService.getInstance().getMessagesServiceApi();
        // One message arrives from Sender and one goes out to Carol, so each row's reply must go
        // to the party that is not this army.
        call((Callback<Message> cb) -> api.sendMessage(sender.getAccessToken(), sender.getId(), me.getId(), "Hi", false, cb));
        call((Callback<Message> cb) -> api.sendMessage(me.getAccessToken(), me.getId(), carol.getId(), "Yo", false, cb));

        MessagesActivity screen = start(MessagesActivity.class);
        List<String> rows = messages(screen);
        ListView list = screen.findViewById(R.id.messagesList);
        String[][] replies = {{"Sender > Receiver: Hi", "Sender"}, {"Receiver > Carol: Yo", "Carol"}};
        for (String[] reply : replies) {
            // The row is found by its text, because the order of the two messages is not checked.
            int index = rows.indexOf(reply[0]);
            list.performItemClick(list.getChildAt(index), index, 0);
            assertEquals("Would like to message " + reply[1] + "?", dialogText(R.id.tvMessage));
            tapOk();
            assertEquals("To: " + reply[1], text(screen, R.id.tvTo));
            assertTrue(screen.findViewById(R.id.etMessageBody).isEnabled());
        }

        // An empty text is refused and nothing reaches the server.
        send(screen, "");
        assertEquals("Message is empty", ShadowToast.getTextOfLatestToast());
        // The server's count for Receiver and Carol is still 1, the Yo message, so the empty text
        // never reached it.
        MessageCount count = call(cb -> api.getMyMessagesCount(me.getAccessToken(), carol.getId(), false, cb));
        assertEquals(1L, count.getCount());

        // An army the server never registered has no messages and nobody to write to.
        Army offline = Army.create(me.serialize());
        offline.setId(null);
        play(offline);
        screen = start(MessagesActivity.class);
        // Child 2 of the flipper is shown in place of a list, and the button for a new message is
        // hidden.
        assertEquals(2, ((ViewFlipper) screen.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals(View.GONE, screen.findViewById(R.id.newMessageContainer).getVisibility());
    }
}
