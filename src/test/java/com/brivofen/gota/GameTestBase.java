package com.brivofen.gota;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import gameserver.GameServer;

/** Starts the game server stand-in on loopback and drives the screens as a player does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start(0);
        RemoteService.serverUrl = server.getUrl();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clearArmy() {
        ArmyManager.army = null;
    }

    /**
     * Robolectric knows no media by itself: every track plays (the battles start their music). A
     * track lasts an hour: Robolectric posts a looping track's end twice per loop, so a short one
     * doubles its messages every loop and hangs the looper after some seconds of battle.
     */
    @Before
    public void playMedia() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /** Runs the main looper until the condition holds (server callbacks arrive on it). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The activity the given one started last, brought up. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return follow(from, type).get();
    }

    /** Creates an army from the welcome screen; returns the screen that follows (location picker). */
    protected static LocateArmyMapActivity createArmy(String name) throws Exception {
        final WelcomeActivity welcome = start(WelcomeActivity.class);
        ((EditText) welcome.findViewById(R.id.armyName)).setText(name);
        welcome.findViewById(R.id.createBtn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return welcome.isFinishing();
            }
        });
        return next(welcome, LocateArmyMapActivity.class);
    }

    /** Makes a call through the game's server client and waits for its answer (null if it failed). */
    @SuppressWarnings("unchecked")
    protected static <T> T call(java.util.function.Consumer<retrofit.Callback<T>> request) throws Exception {
        final Object[] answer = new Object[2];
        request.accept(new retrofit.Callback<T>() {
            public void success(T t, retrofit.client.Response response) {
                answer[0] = t;
                answer[1] = true;
            }

            public void failure(retrofit.RetrofitError error) {
                answer[1] = false;
            }
        });
        waitUntil(() -> answer[1] != null);
        return (T) answer[0];
    }

    /** A second install: no army is stored on this device. */
    protected static void newInstall() {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("appLocal", Context.MODE_PRIVATE).edit().clear().commit();
        ArmyManager.army = null;
    }

    /** Taps the location picker's map, confirms the spot and returns the base the army enters. */
    protected static HomeBaseActivity enterBase(LocateArmyMapActivity locate) {
        android.view.View map = locate.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        locate.findViewById(R.id.btnConfirmLocation).performClick();
        return next(locate, HomeBaseActivity.class);
    }

    /** A finger down and up at a point of the view, given in pixels. */
    protected static void tap(android.view.View view, float x, float y) {
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The army as saved on the device. */
    protected static com.brivofen.gota.vo.server.Army storedArmy() {
        return com.brivofen.gota.vo.server.Army.create(org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("appLocal", Context.MODE_PRIVATE).getString("army", null));
    }

    /** Registers another player's army on the server, placed on the world map, with the given base. */
    protected static com.brivofen.gota.vo.server.Army registerArmy(String name, double latitude, double longitude,
            com.brivofen.gota.vo.server.MapItem... base) throws Exception {
        final com.brivofen.gota.vo.server.Army army = new com.brivofen.gota.vo.server.Army();
        army.setName(name);
        army.setCountryCode("FR");
        army.setLevel(1);
        army.setLatLng(new com.brivofen.gota.vo.server.LatLng(latitude, longitude));
        army.setMapItems(new java.util.ArrayList<>(java.util.Arrays.asList(base)));
        return call(cb -> RemoteService.getInstance().getArmyServiceApi().createArmy(army, null, cb));
    }

    /** Taps the tile of an attack unit in a battle's unit tray. */
    protected static void pickUnit(Activity battle, String unit) {
        android.view.ViewGroup tray = battle.findViewById(R.id.attackUnitsContainer);
        for (int i = 0; i < tray.getChildCount(); i++) {
            android.view.View image = tray.getChildAt(i).findViewById(R.id.imageView);
            if (unit.contentEquals(image.getContentDescription())) {
                image.performClick();
                return;
            }
        }
        throw new AssertionError("no " + unit + " in the tray");
    }

    /** Taps a cell of a battle board (cells of 100 map pixels) on its map widget, scrolled into view. */
    protected static void tapCell(android.view.View battleMap, int column, int row) {
        com.ls.widgets.map.MapWidget map = (com.ls.widgets.map.MapWidget) battleMap;
        int x = column * 100 + 50, y = row * 100 + 50;
        map.scrollMapTo(new android.graphics.Point(x, y));
        tap(map, x * map.getScale() - map.getScrollX(), y * map.getScale() - map.getScrollY());
    }

    /** A building on the given cell of the home base board. */
    protected static com.brivofen.gota.vo.server.MapItem building(String name, String type, int column, int row) {
        return new com.brivofen.gota.vo.server.MapItem(name, new com.brivofen.gota.vo.server.Point(column * 100 + 50, row * 100 + 50), type, false);
    }

    /** A created army with these buildings, on a later run (builds take their time) with its tutorials seen. */
    protected static void armyWithBase(com.brivofen.gota.vo.server.MapItem... buildings) throws Exception {
        createArmy("Base Army");
        ArmyManager.army.setMapItems(new java.util.ArrayList<>(java.util.Arrays.asList(buildings)));
        ArmyManager.saveArmyOnLocal(org.robolectric.RuntimeEnvironment.getApplication());
        com.brivofen.gota.storage.TutorialManager.tutorialMap.replaceAll((key, seen) -> true);
        com.brivofen.gota.storage.TutorialManager.isFirstTime = false;
        com.brivofen.gota.storage.TutorialManager.onBoardingStep = 0;
        com.brivofen.gota.action.engine.MapManager.unit = null;
    }

    /** The row of a unit on the Production, Defense or AttackForces screen. */
    protected static android.view.View row(Activity screen, String unit) {
        android.view.ViewGroup rows = screen.findViewById(R.id.itemsContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((com.brivofen.gota.vo.server.Unit) rows.getChildAt(i).getTag()).getName().equals(unit)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + unit);
    }

    /** Moves the start of the unit's build back by that many seconds; then the screens' 1 s refresh runs once. */
    protected static void buildTimePasses(String unit, long seconds) {
        com.brivofen.gota.vo.client.BuildCounter counter = com.brivofen.gota.storage.CountersManager.buildCounters.get(unit);
        com.brivofen.gota.storage.CountersManager.putBuildCounter(new com.brivofen.gota.vo.client.BuildCounter(
                counter.getUnit(), counter.getStartTime() - seconds * 1000, counter.getBuildAmount(), counter.getType()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The war log entry with this title, or null. */
    protected static com.brivofen.gota.vo.client.LogItem logEntry(String title) {
        for (com.brivofen.gota.vo.client.LogItem item : com.brivofen.gota.storage.WarLogManager.warLog) {
            if (item.getTitle().equals(title)) {
                return item;
            }
        }
        return null;
    }

    /** A text of the dialog shown last. */
    protected static String dialogText(int id) {
        return ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Taps "Ok" on the dialog shown last. */
    protected static void tapOk() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As next(), but hands back the controller, to bring the screen to the front again (pause().resume()). */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the device to this player (null: a new one): only its army is stored, nothing of the last session stays. */
    protected static void play(com.brivofen.gota.vo.server.Army army) {
        newInstall();
        ArmyManager.army = army;
        ArmyManager.clan = null;
        ArmyManager.clanItems = null;
        ArmyManager.armyItems = null;
        ArmyManager.totalMessagesCount = 0;
        com.brivofen.gota.storage.MessagesManager.init(org.robolectric.RuntimeEnvironment.getApplication(), true);
        com.brivofen.gota.storage.MessagesManager.isClan = false;
        com.brivofen.gota.storage.MessagesManager.toId = null;
        com.brivofen.gota.storage.MessagesManager.fromMessages = false;
        com.brivofen.gota.storage.OnTargetManager.init(org.robolectric.RuntimeEnvironment.getApplication(), true);
        if (army != null) {
            ArmyManager.saveArmyOnLocal(org.robolectric.RuntimeEnvironment.getApplication());
        }
    }

    /** A new player creates an army through the game; returns it. */
    protected static com.brivofen.gota.vo.server.Army newPlayer(String name) throws Exception {
        play(null);
        createArmy(name);
        return ArmyManager.army;
    }

    /** Starts the game again on the welcome screen and waits until it has synced with the server and moved on. */
    protected static void relaunch() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitUntil(welcome::isFinishing);
    }

    /** A clan founded on the server by the first army and joined by the others; sets their clanId. */
    protected static com.brivofen.gota.vo.server.Clan clan(String name, String symbol, com.brivofen.gota.vo.server.Army founder,
            com.brivofen.gota.vo.server.Army... members) throws Exception {
        RemoteService.ClansServiceApi clans = RemoteService.getInstance().getClansServiceApi();
        com.brivofen.gota.vo.server.Clan clan = call(cb -> clans.createClan(founder.getAccessToken(), name, "About " + name, symbol, founder.getName(), cb));
        String id = clan.getId();
        founder.setClanId(id);
        for (com.brivofen.gota.vo.server.Army member : members) {
            com.brivofen.gota.vo.server.ArmyItem me = new com.brivofen.gota.vo.server.ArmyItem();
            me.setId(member.getId());
            com.brivofen.gota.vo.server.Clan join = new com.brivofen.gota.vo.server.Clan();
            join.setMembers(new java.util.ArrayList<>(java.util.Collections.singletonList(me)));
            clan = call(cb -> clans.updateClan(member.getAccessToken(), id, "JOIN", join, cb));
            member.setClanId(id);
        }
        return clan;
    }

    /** The names (R.id.nameValue) of the rows a list shows, top down. */
    protected static java.util.List<String> names(android.widget.ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.nameValue)).getText().toString());
        }
        return names;
    }

    /** Taps the row of a list whose name reads this text; returns the row. */
    protected static android.view.View tapRow(android.widget.ListView list, String name) {
        int index = names(list).indexOf(name);
        org.junit.Assert.assertNotEquals("no row " + name, -1, index);
        android.view.View row = list.getChildAt(index);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return row;
    }

    protected static String text(android.view.View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }
}
