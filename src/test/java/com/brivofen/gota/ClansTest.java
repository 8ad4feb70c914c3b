/*
 * Plays clan flows across several armies against the game server that GameTestBase starts:
 * creating, joining, leaving, throwing out members, clan missions, the level gate and the rows of
 * the clan list. Armies are made through the welcome screen with newPlayer or switched with play,
 * which wipes the device so only one player's session is stored. Clans are set up directly on the
 * server with clan, and battle results are posted with attack. Screens fetch their data
 * asynchronously, so each read is preceded by waitUntil, which idles the main looper until the
 * answer arrives; clanList, clanHq and assertClanMissions wrap those waits.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.MapItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A very tall screen, so the list views lay out enough rows for names and getChildAt, which only
 * see laid-out children, to reach every clan and member the tests look for.
 */
@Config(qualifiers = "h2000dp")
public class ClansTest extends GameTestBase {

    /** Leaves nothing of these players' sessions to the next test. */
    @After
    public void leaveDevice() {
        // Clears the device and the static managers, so the last played army, its clan and its
        // messages do not carry over into the next test.
        play(null);
    }

    /**
     * A null typeface counts as not bold; otherwise the BOLD bit of its style decides.
     */
    private static boolean bold(View row) {
        Typeface typeface = ((TextView) row.findViewById(R.id.nameValue)).getTypeface();
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    private static ListView clanList(ClansActivity clans) throws Exception {
        // Waits for the flipper to leave its first child before handing out the list view.
        waitUntil(() -> ((ViewFlipper) clans.findViewById(R.id.viewFlipper)).getDisplayedChild() != 0);
        return clans.findViewById(R.id.clansListView);
    }

    /** The clan list as the army played now opens it from HQ. */
    private static ActivityController<ClansActivity> openClans() {
        // Goes through HQ's showClans button rather than starting the list directly, and returns
        // the controller so the list can be fetched again with pause().resume().
        HQActivity hq = start(HQActivity.class);
        hq.findViewById(R.id.showClans).performClick();
        return follow(hq, ClansActivity.class);
    }

    /** The own clan's HQ, once its members are listed. */
    private static ClanHQActivity clanHq() throws Exception {
        ClanHQActivity hq = start(ClanHQActivity.class);
        // Members come from the server, and the adapter is set only once they have arrived.
        waitUntil(() -> ((ListView) hq.findViewById(R.id.membersListView)).getAdapter() != null);
        return hq;
    }

    private static void attack(Army attacker, Army enemy, boolean victory) throws Exception {
        // Posts a battle result directly to the server, with no destroyed items, so clan missions
        // can be counted without playing a battle.
        call((retrofit.Callback<Attack> cb) -> RemoteService.getInstance().getAttackServiceApi()
                .attackArmy(attacker.getAccessToken(), enemy.getId(), attacker.getId(), victory, new ArrayList<MapItem>(), cb));
    }

    @Test
    public void clanIsCreatedJoinedByAnotherArmyShownInItsHqAndLeft() throws Exception {
        // Level 3 is the lowest level the clan list accepts, as clansOpenFromLevelThreeOnly
        // checks.
        newPlayer("Alpha").setLevel(3);
        ActivityController<ClansActivity> clans = openClans();
        clanList(clans.get());
        clans.get().findViewById(R.id.newClanContainer).performClick();
        CreateClanActivity create = next(clans.get(), CreateClanActivity.class);
        ((EditText) create.findViewById(R.id.etName)).setText("Wolves");
        ((EditText) create.findViewById(R.id.etAbout)).setText("We hunt at night");
        Spinner symbols = create.findViewById(R.id.countriesSpinner);
        @SuppressWarnings("unchecked")
        ArrayAdapter<CountryDescriptor> countries = (ArrayAdapter<CountryDescriptor>) symbols.getAdapter();
        // The symbol is chosen by the position of the NO descriptor in the spinner's adapter; the
        // same flag is checked later in the clan HQ.
        symbols.setSelection(countries.getPosition(CountriesManager.getCountryByISO("NO")));
        create.findViewById(R.id.btnCreateClan).performClick();
        waitUntil(create::isFinishing);
        // pause().resume() makes the list fetch again; the own clan then carries the "(your clan)"
        // suffix and the create option is hidden.
        clans.pause().resume();
        assertTrue(names(clanList(clans.get())).contains("Wolves (your clan)"));
        assertEquals(View.GONE, clans.get().findViewById(R.id.newClanContainer).getVisibility());

        // A second army joins it from the list and finds both in the clan's HQ.
        Army member = newPlayer("Bravo");
        // newPlayer has wiped the device, so Bravo is now the played army; its level is raised to
        // pass the gate.
        member.setLevel(3);
        clans = openClans();
        ListView list = clanList(clans.get());
        // Tapping a foreign clan asks to join; after OK the list is polled until the clan is
        // marked as Bravo's own.
        tapRow(list, "Wolves");
        assertEquals("Would like to join Wolves clan?", dialogText(R.id.tvMessage));
        tapOk();
        waitUntil(() -> names(list).contains("Wolves (your clan)"));
        assertEquals("You joined the clan successfully!", ShadowToast.getTextOfLatestToast());
        tapRow(list, "Wolves (your clan)");
        ClanHQActivity hq = next(clans.get(), ClanHQActivity.class);
        ListView members = hq.findViewById(R.id.membersListView);
        waitUntil(() -> members.getAdapter() != null);
        assertEquals("Wolves Clan Member", text(hq, R.id.clanTitleValue));
        assertEquals("Alpha", text(hq, R.id.founderValue));
        // Two of ten places are taken; the listed order puts the founder first, and the played
        // army is marked "(you)".
        assertEquals("2/10", text(hq, R.id.membersValue));
        assertEquals(Arrays.asList("Alpha", "Bravo (you)"), names(members));
        assertShowsFlag(hq.getWindow().getDecorView(), "NO");
        hq.findViewById(R.id.aboutContainer).performClick();
        assertEquals("We hunt at night", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // It leaves; the list offers to create a clan again.
        hq.findViewById(R.id.btnLeave).performClick();
        // Leaving closes the HQ and clears the saved army's clanId.
        waitUntil(hq::isFinishing);
        assertEquals("You left the clan successfully!", ShadowToast.getTextOfLatestToast());
        assertNull(storedArmy().getClanId());
        clans.pause().resume();
        // The row is found by its index in names, which matches the child index; Wolves is left
        // with 1 of 10 members, and the create option returns.
        View wolves = list.getChildAt(names(clanList(clans.get())).indexOf("Wolves"));
        assertEquals("1/10", text(wolves, R.id.membersSizeValue));
        assertEquals(View.VISIBLE, clans.get().findViewById(R.id.newClanContainer).getVisibility());
    }

    @Test
    public void clanScreensAnswerTapsBeforeTheirClanHasComeAndWhenTheListCannotBeFetched() throws Exception {
        // Lynx founds Lynxes, and Ocelot, the army played now and raised to level 3, joins it.
        Army founder = newPlayer("Lynx");
        Army me = newPlayer("Ocelot");
        me.setLevel(3);
        clan("Lynxes", "SE", founder, me);
        // Built directly rather than through HQ, and the controller is kept so the list can be
        // paused and resumed later.
        ActivityController<ClansActivity> clans = Robolectric.buildActivity(ClansActivity.class).setup();
        ListView list = clanList(clans.get());
        tapRow(list, "Lynxes (your clan)");

        // Tapped before its clan has come from the server: messages and about wait for it, leaving does not.
        Intent intent = shadowOf(clans.get()).getNextStartedActivity();
        // The HQ is only created, not started or resumed, so its clan has not been fetched when
        // its buttons are tapped.
        ClanHQActivity hq = Robolectric.buildActivity(ClanHQActivity.class, intent).create().get();
        hq.findViewById(R.id.showMessages).performClick();
        hq.findViewById(R.id.aboutContainer).performClick();
        // Without the clan, Messages opens no screen and About shows no dialog.
        assertNull(shadowOf(hq).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        hq.findViewById(R.id.btnLeave).performClick();
        waitUntil(hq::isFinishing);
        assertEquals("You left the clan successfully!", ShadowToast.getTextOfLatestToast());
        assertNull(storedArmy().getClanId());

        // Back on the list, which cannot be fetched again: the rows shown, as drawn before leaving, still answer.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        RemoteService.serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
        try {
            clans.pause().resume();
            clanList(clans.get());
        } finally {
            RemoteService.serverUrl = server.getUrl();
        }
        // The failed fetch shows a total of 0, yet the rows drawn earlier remain, and tapping the
        // former own clan now offers to join, since the army no longer has a clan.
        assertEquals("0", text(clans.get(), R.id.tvTotalClans));
        tapRow(list, "Lynxes (your clan)");
        assertEquals("Would like to join Lynxes clan?", dialogText(R.id.tvMessage));
    }

    @Test
    public void clansOpenFromLevelThreeOnly() throws Exception {
        // Below level 3 the list shows a dialog that cannot be cancelled, and its OK closes the
        // screen.
        newPlayer("Rookie").setLevel(2);
        ClansActivity clans = start(ClansActivity.class);
        assertEquals("Clans are available only from Level 3", dialogText(R.id.tvMessage));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        tapOk();
        assertTrue(clans.isFinishing());

        ArmyManager.army.setLevel(3);
        // The earlier dialog is forgotten, so the null check below only sees dialogs of the new
        // screen.
        ShadowDialog.reset();
        assertFalse(start(ClansActivity.class).isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onlyTheFounderThrowsOthersOutAndTheThrownMemberLosesTheClan() throws Exception {
        // Both armies exist on the server; clan makes Chief the founder and Scout a member.
        Army member = newPlayer("Scout");
        Army founder = newPlayer("Chief");
        clan("Bears", "CA", founder, member);

        // A member's taps on the member list do nothing.
        play(member);
        // Played as the member, the title says Member, and tapping another member's row opens
        // nothing.
        ClanHQActivity hq = clanHq();
        assertEquals("Bears Clan Member", text(hq, R.id.clanTitleValue));
        tapRow(hq.findViewById(R.id.membersListView), "Chief");
        assertNull(ShadowDialog.getLatestDialog());

        // The founder cannot throw himself, but throws the member.
        play(founder);
        // Played as the founder, tapping one's own row opens nothing, while tapping a member asks
        // to throw them out.
        hq = clanHq();
        ListView members = hq.findViewById(R.id.membersListView);
        assertEquals("Bears Clan Founder", text(hq, R.id.clanTitleValue));
        tapRow(members, "Chief (you)");
        assertNull(ShadowDialog.getLatestDialog());
        tapRow(members, "Scout");
        assertEquals("Would like to throw Scout?", dialogText(R.id.tvMessage));
        tapOk();
        // After OK the HQ closes with a toast; reopened, it lists only the founder, at 1 of 10.
        waitUntil(hq::isFinishing);
        assertEquals("Member was thrown successfully!", ShadowToast.getTextOfLatestToast());
        hq = clanHq();
        assertEquals(Collections.singletonList("Chief (you)"), names(hq.findViewById(R.id.membersListView)));
        assertEquals("1/10", text(hq, R.id.membersValue));

        // The thrown member learns it when the missions screen checks the clan.
        play(member);
        // Scout's stored army still holds the clan id; starting Missions checks the clan on the
        // server and clears the id in memory and in storage, with a toast.
        start(MissionsActivity.class);
        waitUntil(() -> ArmyManager.army.getClanId() == null);
        assertEquals("You have been kicked off the clan or your clan doesn't exits anymore...", ShadowToast.getTextOfLatestToast());
        assertNull(storedArmy().getClanId());
    }

    @Test
    public void clanMissionsCountTheWinsOfClanMembersUpToTheirTargets() throws Exception {
        // The last newPlayer leaves the founder, Leader, as the played army for the mission
        // checks.
        Army outsider = newPlayer("Lone Wolf");
        Army member = newPlayer("Hunter");
        Army founder = newPlayer("Leader");
        clan("Hawks", "DE", founder, member);
        // The 49 wins alternate between the two members: 25 for the founder (even i) and 24 for
        // the member.
        for (int i = 0; i < 49; i++) {
            attack(i % 2 == 0 ? founder : member, outsider, true);
        }
        // A lost battle and an outsider's win do not count.
        attack(member, outsider, false);
        attack(outsider, member, true);

        // Both members' wins count toward one clan total: 49 of 50, not yet complete.
        assertClanMissions(49);
        // The 50th win completes the daily challenge, while the second mission stands at 50 of
        // 300.
        attack(member, outsider, true);
        assertClanMissions(50);

        // Without a clan there are no clan missions.
        play(outsider);
        // Played as the outsider, who has no clan, the missions screen shows the no-clan text
        // instead of the clan missions list.
        MissionsActivity missions = start(MissionsActivity.class);
        assertEquals(View.VISIBLE, missions.findViewById(R.id.tvNoClanMissions).getVisibility());
        assertEquals(View.GONE, missions.findViewById(R.id.clanMissionsView).getVisibility());
    }

    /** The clan mission rows as the army played now opens them, after this many wins of its clan. */
    private static void assertClanMissions(int wins) throws Exception {
        // Waits for the adapter, then idles the looper once more so the rows are laid out before
        // they are read by index.
        ListView rows = start(MissionsActivity.class).findViewById(R.id.clanMissionsView);
        waitUntil(() -> rows.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Daily Clan Challenge", text(rows.getChildAt(0), R.id.title));
        assertEquals(wins + "/50", text(rows.getChildAt(0), R.id.progressValue));
        // The completed mark shows only once the count reaches the target of 50.
        assertEquals(wins >= 50 ? View.VISIBLE : View.GONE, rows.getChildAt(0).findViewById(R.id.isCompletedView).getVisibility());
        assertEquals(wins + "/300", text(rows.getChildAt(1), R.id.progressValue));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.isCompletedView).getVisibility());
    }

    /** The clan image of a row or screen comes to show this country's flag (its colours at two points near its ends, give or take the scaling). */
    private static void assertShowsFlag(View row, String country) throws Exception {
        ImageView image = row.findViewById(R.id.clanImage);
        // Decodes the country's flag resource and polls until the image's bitmap matches it, since
        // the image can be set after the row is drawn.
        Bitmap flag = BitmapFactory.decodeResource(image.getResources(), CountriesManager.getCountryByISO(country).getFlag());
        waitUntil(() -> showsFlag(image, flag));
    }

    private static boolean showsFlag(ImageView image, Bitmap flag) {
        // Anything but a bitmap drawable, including no drawable yet, counts as not showing the
        // flag, so the wait keeps polling.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Samples two points on the diagonal, at 10% and 90% of each bitmap's own size, so a
        // scaled copy is compared at matching places; for a 200 by 100 flag these are (20,10) and
        // (180,90).
        for (float at : new float[]{0.1f, 0.9f}) {
            int expected = flag.getPixel((int) (flag.getWidth() * at), (int) (flag.getHeight() * at));
            int actual = shown.getPixel((int) (shown.getWidth() * at), (int) (shown.getHeight() * at));
            // Shifts 0, 8 and 16 pick the blue, green and red bytes of the ARGB pixel; alpha is
            // not compared, and each channel may differ by up to 8.
            for (int shift : new int[]{0, 8, 16}) {
                if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 8) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void clanRowsShowTheirFlagTheOwnClanAndWhereATapLeads() throws Exception {
        Army stranger = newPlayer("Drifter");
        Army me = newPlayer("Eagle");
        me.setLevel(3);
        // Drifter founds Ravens; Eagle, created last and so the army played now, founds Falcons,
        // which is also set as the army's clan in memory.
        clan("Ravens", "JP", stranger);
        ArmyManager.clan = clan("Falcons", "BR", me);

        // In a clan: the own clan is highlighted and leads to its HQ, the others lead nowhere.
        ClansActivity clans = start(ClansActivity.class);
        ListView list = clanList(clans);
        View own = list.getChildAt(names(list).indexOf("Falcons (your clan)"));
        View other = list.getChildAt(names(list).indexOf("Ravens"));
        assertShowsFlag(own, "BR");
        assertShowsFlag(other, "JP");
        assertEquals("1/10", text(own, R.id.membersSizeValue));
        // The own row is bold and shows an arrow; other rows keep the arrow's space but hide it.
        assertTrue(bold(own));
        assertEquals(View.VISIBLE, own.findViewById(R.id.ivArrow).getVisibility());
        assertEquals(View.INVISIBLE, other.findViewById(R.id.ivArrow).getVisibility());
        assertEquals(View.GONE, clans.findViewById(R.id.newClanContainer).getVisibility());
        // While in a clan, tapping another clan neither asks to join nor opens a screen.
        tapRow(list, "Ravens");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(clans).getNextStartedActivity());
        tapRow(list, "Falcons (your clan)");
        assertEquals(ClanHQActivity.class.getName(), shadowOf(clans).getNextStartedActivity().getComponent().getClassName());

        // Without a clan: no highlight, every clan can be joined, and a clan can be created.
        newPlayer("Sparrow").setLevel(3);
        // Sparrow has no clan, so no row is bold, each row shows its arrow, and the create option
        // is visible.
        clans = start(ClansActivity.class);
        list = clanList(clans);
        for (String name : Arrays.asList("Falcons", "Ravens")) {
            View row = list.getChildAt(names(list).indexOf(name));
            assertFalse(bold(row));
            assertEquals(View.VISIBLE, row.findViewById(R.id.ivArrow).getVisibility());
        }
        assertEquals(View.VISIBLE, clans.findViewById(R.id.newClanContainer).getVisibility());
    }
}
