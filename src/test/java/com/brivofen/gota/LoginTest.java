/*
 * Follows the start of the game through WelcomeActivity, which syncs the stored army with the
 * server and then opens the next screen. Each scenario first sets up an army with placedArmy or
 * createArmy, sometimes prepares server state through RemoteService, and then calls login.
 * Afterwards it checks the static fields of ArmyManager, the stored army and the toasts shown. The
 * cases covered are a clan that removed the army, a clan the army still belongs to, an unknown
 * clan, a lifecycle switch in the middle of the sync, a wrong token, and an army made while the
 * server could not be reached.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.LatLng;
import com.brivofen.gota.vo.server.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;

public class LoginTest extends GameTestBase {

    /** An army that was placed on the map earlier and is stored on the device. */
    private static Army placedArmy(String name) throws Exception {
        createArmy(name);
        ArmyManager.army.setLatLng(new LatLng(10, 20));
        ArmyManager.saveArmyOnLocal(RuntimeEnvironment.getApplication());
        return ArmyManager.army;
    }

    /** Starts the game again and follows it to the base. */
    private static WelcomeActivity login() throws Exception {
        // Fails unless the welcome screen finishes and HomeBaseActivity is the next activity it
        // started.
        final WelcomeActivity welcome = start(WelcomeActivity.class);
        waitUntil(welcome::isFinishing);
        next(welcome, HomeBaseActivity.class);
        return welcome;
    }

    @Test
    public void loginSyncsTheArmyDropsAClanItWasRemovedFromAndCountsMessages() throws Exception {
        final Army founder = placedArmy("Clan Founder");
        // The founder stays registered on the server, while the army made after the new install
        // becomes the player on this device.
        newInstall();
        final Army me = placedArmy("Red Fox");
        long rankBefore = me.getRank();
        // A worth of 1,000,000 is meant to put this army first once the sync sends it, which is
        // why rank 1 is expected below.
        me.setWorth(1000000);
        final Clan clan = clan("Wolves", "US", founder, me);
        // Saved again so that the stored army carries the clan id the login will check.
        ArmyManager.saveArmyOnLocal(RuntimeEnvironment.getApplication());
        // The founder removes the army from the clan.
        ArmyItem item = new ArmyItem();
        item.setId(me.getId());
        final Clan leave = new Clan();
        leave.setMembers(new ArrayList<>(Collections.singletonList(item)));
        // A LEAVE update signed by the founder, naming only this army in the member list.
        call((Callback<Clan> cb) -> RemoteService.getInstance().getClansServiceApi()
                .updateClan(founder.getAccessToken(), clan.getId(), "LEAVE", leave, cb));
        // Two messages, matching the totalMessagesCount of 2 expected after login.
        for (int i = 0; i < 2; i++) {
            call((Callback<Message> cb) -> RemoteService.getInstance().getMessagesServiceApi()
                    .sendMessage(founder.getAccessToken(), founder.getId(), me.getId(), "Hello", false, cb));
        }

        WelcomeActivity welcome = login();

        // The server ranked the army by the worth it was sent; the army before the sync is kept.
        assertEquals(me.getId(), ArmyManager.army.getId());
        assertEquals(1L, ArmyManager.army.getRank());
        assertEquals(rankBefore, ArmyManager.beforeArmy.getRank());
        assertEquals(welcome.getString(R.string.clan_kicked_off), ShadowToast.getTextOfLatestToast());
        assertNull(ArmyManager.army.getClanId());
        assertNull(ArmyManager.clan);
        assertNull(storedArmy().getClanId());
        assertEquals(2L, ArmyManager.totalMessagesCount);
    }

    @Test
    public void clanCheckKeepsAMemberAndSurvivesAClanItCannotGet() throws Exception {
        final Army me = placedArmy("Pack Leader");
        Clan clan = clan("Bears", "CA", me);
        ArmyManager.saveArmyOnLocal(RuntimeEnvironment.getApplication());
        // Set to 99 so that the 0 seen after login shows the message count was really fetched, not
        // just left as it was.
        ArmyManager.totalMessagesCount = 99;

        WelcomeActivity welcome = login();
        String kicked = welcome.getString(R.string.clan_kicked_off);
        assertFalse(ShadowToast.showedToast(kicked));
        assertEquals(clan.getId(), ArmyManager.army.getClanId());
        assertEquals(clan.getId(), ArmyManager.clan.getId());
        assertEquals(0L, ArmyManager.totalMessagesCount);

        // A clan the server does not know: an error toast, the clan link stays and the game goes on.
        ArmyManager.army.setClanId("no-such-clan");
        ArmyManager.saveArmyOnLocal(welcome);
        ArmyManager.totalMessagesCount = 99;
        welcome = login();
        assertFalse(ShadowToast.showedToast(kicked));
        assertTrue(ShadowToast.showedToast(welcome.getString(R.string.error_clan_details)));
        assertEquals("no-such-clan", ArmyManager.army.getClanId());
        assertEquals(0L, ArmyManager.totalMessagesCount);
    }

    @Test
    public void switchingAwayAndBackDuringTheSyncSendsTheArmyOnce() throws Exception {
        placedArmy("Swift");
        // setup runs the full start, and then pause and resume happen while the sync is still
        // under way.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.pause().resume();
        waitUntil(welcome.get()::isFinishing);
        // Time for a second sync to end, had one been sent.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity removes the intent it returns. So the null on the next line
        // proves the base was started exactly once.
        assertEquals(HomeBaseActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    @Test
    public void syncWithAWrongTokenKeepsTheLocalArmyAndStillEntersTheBase() throws Exception {
        // The server rejects this token, so the sync fails and the values held on the device must
        // come through unchanged.
        placedArmy("Night Owl").setAccessToken("wrong-token");
        ArmyManager.saveArmyOnLocal(RuntimeEnvironment.getApplication());
        ArmyManager.totalMessagesCount = 99;

        login();

        assertEquals("wrong-token", ArmyManager.army.getAccessToken());
        assertEquals("Night Owl", ArmyManager.army.getName());
        // The clan check and the message count are skipped.
        assertEquals(99L, ArmyManager.totalMessagesCount);
    }

    @Test
    public void armyMadeWhileTheServerIsDownHasNoTokenYetAndIsCreatedThereOnTheNextStart() throws Exception {
        // Port 0 makes the system pick a free port. Closing the socket right away leaves nothing
        // listening on it, so any call to that address is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        RemoteService.serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
        try {
            createArmy("Grey Wolf");
        } finally {
            RemoteService.serverUrl = server.getUrl();
        }
        assertEquals("Grey Wolf", ArmyManager.army.getName());
        assertNull(ArmyManager.army.getId());
        // A lastUpdate of 0 on the stored army marks one the server never accepted.
        assertEquals(0L, storedArmy().getLastUpdate());
        AccountActivity account = start(AccountActivity.class);
        // Without a server id the account screen hides both the token area and the bonus area.
        assertEquals(View.GONE, account.findViewById(R.id.myTokenContainer).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.bonusContainer).getVisibility());

        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitUntil(welcome::isFinishing);
        // The sync creates the army on the server. The next screen is the locate map because this
        // army was never given a location.
        next(welcome, LocateArmyMapActivity.class);
        assertEquals("Grey Wolf", ArmyManager.army.getName());
        assertNotNull(ArmyManager.army.getAccessToken());
        assertNotEquals(0L, storedArmy().getLastUpdate());
        assertEquals(ArmyManager.army.getId(), storedArmy().getId());
    }
}
