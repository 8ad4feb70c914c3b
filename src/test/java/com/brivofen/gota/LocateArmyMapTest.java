/*
 * Checks that a tap on the map marks a spot and that the confirm button then turns that spot into
 * the army's location. The location is set both in ArmyManager.army and in the stored copy, and
 * the base screen opens next. A later start through WelcomeActivity syncs the army, and the
 * server's ranks list then carries the same coordinates. The private tap overload turns fractions
 * of the map view's size into pixel positions for the inherited pixel tap. The second test shows
 * that confirming before any tap changes nothing, and that of several taps only the last one
 * counts.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.vo.server.ArmyItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LocateArmyMapTest extends GameTestBase {

    /** Taps the map at a fraction of its width and height (the stand-in shows the whole world). */
    private static void tap(LocateArmyMapActivity locate, float x, float y) {
        View map = locate.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        tap(map, x * map.getWidth(), y * map.getHeight());
    }

    @Test
    public void tappedSpotBecomesTheArmysLocationAndReachesTheServerOnTheNextSync() throws Exception {
        final LocateArmyMapActivity locate = createArmy("Blue Owl");
        // The expected values fit a linear map of width onto longitude -180..180 and height onto
        // latitude 90..-90. For x 0.75 that gives -180 + 0.75 × 360 = 90, and for y 0.25 it gives
        // 90 − 0.25 × 180 = 45. Each check allows 0.5 degrees either way.
        tap(locate, 0.75f, 0.25f);
        locate.findViewById(R.id.btnConfirmLocation).performClick();

        assertEquals(45, ArmyManager.army.getLatLng().getLatitude(), 0.5);
        assertEquals(90, ArmyManager.army.getLatLng().getLongitude(), 0.5);
        assertEquals(45, storedArmy().getLatLng().getLatitude(), 0.5);
        assertTrue(locate.isFinishing());
        next(locate, HomeBaseActivity.class);

        // A fresh start of the welcome screen runs the sync that carries the confirmed location to
        // the server.
        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitUntil(welcome::isFinishing);
        next(welcome, HomeBaseActivity.class);
        final String token = ArmyManager.army.getAccessToken();
        final long rank = ArmyManager.army.getRank();
        // The ranks are asked for with the army's own token and rank. The loop keeps the last
        // entry whose id matches this army. If none matches, mine stays null and the next
        // assertion throws.
        List<ArmyItem> ranks = call(cb -> RemoteService.getInstance().getRanksServiceApi().getRanks(token, rank, null, cb));
        ArmyItem mine = null;
        for (ArmyItem item : ranks) {
            mine = item.getId().equals(ArmyManager.army.getId()) ? item : mine;
        }
        assertEquals(45, mine.getLatitude(), 0.5);
        assertEquals(90, mine.getLongtitude(), 0.5);
    }

    @Test
    public void confirmWithoutATapAsksForOneAndTheLastTapCounts() throws Exception {
        LocateArmyMapActivity locate = createArmy("Grey Owl");
        View confirm = locate.findViewById(R.id.btnConfirmLocation);
        // The button is clicked before any tap, so no location is pending yet.
        confirm.performClick();
        assertEquals(locate.getString(R.string.locate_army_tap_first), ShadowToast.getTextOfLatestToast());
        assertNull(ArmyManager.army.getLatLng());
        assertNull(storedArmy().getLatLng());
        assertFalse(locate.isFinishing());
        assertNull(shadowOf(locate).getNextStartedActivity());

        // Two taps are made and only the second is expected to stick: x 0.625 gives -180 + 225 =
        // 45, and y 0.375 gives 90 − 67.5 = 22.5.
        tap(locate, 0.25f, 0.75f);
        tap(locate, 0.625f, 0.375f);
        confirm.performClick();
        assertEquals(22.5, ArmyManager.army.getLatLng().getLatitude(), 0.5);
        assertEquals(45, ArmyManager.army.getLatLng().getLongitude(), 0.5);
        next(locate, HomeBaseActivity.class);
    }
}
