/*
 * Checks the war log in two ways. Through the home base and HQ, it shows the empty view when there
 * are no entries, and once three entries are logged out of order it lists them newest first.
 * Through WarLogManager alone, it keeps only the newest forty of forty-five entries.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.vo.client.LogItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WarLogTest extends GameTestBase {

    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000L;

    private static WarLogActivity openWarLog(HomeBaseActivity base) {
        base.findViewById(R.id.btnHQ).performClick();
        HQActivity hq = next(base, HQActivity.class);
        hq.findViewById(R.id.showWarLog).performClick();
        return next(hq, WarLogActivity.class);
    }

    @Test
    public void warLogListsTheLoggedEventsNewestFirst() throws Exception {
        HomeBaseActivity base = enterBase(createArmy("Grey Owl"));
        WarLogActivity empty = openWarLog(base);
        // The flipper shows its second child, index 1, while the log is empty.
        assertEquals(1, ((ViewFlipper) empty.findViewById(R.id.viewFlipper)).getDisplayedChild());

        long now = System.currentTimeMillis();
        // The entries are added out of time order, so the list order can only come from sorting by
        // time.
        WarLogManager.addLog(new LogItem("Mine ready", "Resource Mine is ready", now - 2 * HOUR, R.drawable.star_dark), base);
        WarLogManager.addLog(new LogItem("Attack successful", "Epic victory", now, R.drawable.star_dark), base);
        WarLogManager.addLog(new LogItem("Level up", "Level 2", now - HOUR, R.drawable.star_dark), base);
        WarLogActivity log = openWarLog(base);
        assertEquals(0, ((ViewFlipper) log.findViewById(R.id.viewFlipper)).getDisplayedChild());
        ListView list = log.findViewById(R.id.warLogListView);
        // populateItems lays the rows out as children of the list so they can be read.
        shadowOf(list).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Attack successful", "Level up", "Mine ready"), titles);
    }

    @Test
    public void theLogKeepsTheNewestFortyEntriesNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        WarLogManager.init(context, true);
        for (int i = 1; i <= 45; i++) {
            // Entry i is stamped i hours after time zero, so a higher number is newer.
            WarLogManager.addLog(new LogItem("event " + i, "", i * HOUR, 0), context);
        }
        List<LogItem> stored = WarLogManager.loadWarLogFromLocal(context);
        // Of 45 entries, the five oldest (events 1 to 5) are dropped, leaving event 45 first and
        // event 6 last.
        assertEquals(40, stored.size());
        assertEquals("event 45", stored.get(0).getTitle());
        assertEquals("event 44", stored.get(1).getTitle());
        assertEquals("event 6", stored.get(39).getTitle());
    }
}
