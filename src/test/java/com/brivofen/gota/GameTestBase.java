package com.brivofen.gota;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        return c.setup().get();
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
}
