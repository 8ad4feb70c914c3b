/*
 * Checks the dialogs opened by tapping buildings on the base map and the unit info dialogs reached
 * from AttackForces and AttackCenter. baseWithBuildings places three buildings on row 1 and enters
 * the base, and tapCell turns a cell into a screen position on the world map widget.
 * assertUnitInfo reads the latest dialog and compares its name and description with
 * ArmyConstants.textMapping. It also checks the names in its destroyed-by list, then dismisses it.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivofen.gota.action.engine.MapManager;
import com.brivofen.gota.storage.ArmyConstants;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.Point;
import com.ls.widgets.map.MapWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfoDialogsTest extends GameTestBase {

    /** A base with a power plant, a mine and barracks in the first three cells of row 1. */
    private static HomeBaseActivity baseWithBuildings(String name) throws Exception {
        LocateArmyMapActivity locate = createArmy(name);
        // The points sit 100 pixels apart at y 100, so they fall in columns 0, 1 and 2 of row 1
        // for the 100-pixel cells tapCell uses.
        ArmyManager.army.setMapItems(new ArrayList<>(Arrays.asList(
                new MapItem("Power Plant", new Point(0, 100), "PRODUCTION", false),
                new MapItem("Resource Mine", new Point(100, 100), "PRODUCTION", false),
                new MapItem("Barracks", new Point(200, 100), "PRODUCTION", false))));
        // Gives the army a unit to show in the attack center, whose first tile is checked below to
        // be this missile.
        ArmyManager.army.getAttackUnits().get(7).setAmount(2); // Musudan Missile
        return enterBase(locate);
    }

    private static void tapCell(int column, int row) {
        MapWidget map = MapManager.worldMapWidget;
        // A cell's centre in map pixels is index × 100 + 50. It is scaled by the map's zoom and
        // shifted by its scroll to reach the screen; cell (1, 1) at scale 1 with no scroll is
        // (150, 150).
        tap(map, (column * 100 + 50) * map.getScale() - map.getScrollX(), (row * 100 + 50) * map.getScale() - map.getScrollY());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertUnitInfo(String unit, List<String> destroyedBy) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(unit, text(dialog, R.id.tvUnitName));
        // The expected description is looked up by the unit name plus the _DESCRIPTION suffix.
        assertEquals(ArmyConstants.textMapping.get(unit + "_DESCRIPTION"), text(dialog, R.id.mainUnitDescription));
        ViewGroup container = dialog.findViewById(R.id.destroyedByContainer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            names.add(((TextView) container.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        // Order matters: the list is compared element by element.
        assertEquals(destroyedBy, names);
        dialog.dismiss();
    }

    @Test
    public void tappedBuildingsShowTheirPowerAndMineFigures() throws Exception {
        baseWithBuildings("Iron Mole");

        tapCell(0, 1);
        Dialog plant = ShadowDialog.getLatestDialog();
        assertEquals(ArmyConstants.textMapping.get("Power Plant_DESCRIPTION"), text(plant, R.id.tvUnitDescription));
        // The description text must itself hold this phrase, since it equals the mapped text
        // above.
        assertTrue(text(plant, R.id.tvUnitDescription).contains(" units. \nBuild more Power Plants"));
        // The flipper shows child 0 for a power plant and child 1 for a mine.
        assertEquals(0, ((ViewFlipper) plant.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals("10 KW. Consuming: 4 KW", text(plant, R.id.tvOutput));
        assertEquals(60, ((ProgressBar) plant.findViewById(R.id.powerProgress)).getProgress());
        assertEquals("Using 1 power plants", text(plant, R.id.tvGeneratorsUsage));
        // Closes the plant dialog before the mine is tapped.
        plant.findViewById(R.id.btnOk).performClick();

        tapCell(1, 1);
        Dialog mine = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ViewFlipper) mine.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals(5, ((ProgressBar) mine.findViewById(R.id.resorcesProgress)).getProgress());
        assertEquals("Using 1/3 resource mines", text(mine, R.id.tvMiners));
        // Level 1's gold cap of 405 is the same figure the gold income tests expect.
        assertEquals("Gold max capacity: 405 (level 1)", text(mine, R.id.tvGoldMax));
    }

    @Test
    public void unitInfoFromAttackForcesAndAttackCenterListsWhatDestroysTheUnit() throws Exception {
        HomeBaseActivity base = baseWithBuildings("Stone Fox");

        tapCell(2, 1);
        AttackForcesActivity forces = next(base, AttackForcesActivity.class);
        ViewGroup rows = forces.findViewById(R.id.itemsContainer);
        // The first row of the barracks list is the Parachuter.
        rows.getChildAt(0).findViewById(R.id.infoIcon).performClick();
        assertUnitInfo("Parachuter", Arrays.asList("Bunker", "Watch Tower"));

        base.findViewById(R.id.btnAttackCenter).performClick();
        Activity center = next(base, AttackCenterActivity.class);
        View tile = ((ViewGroup) center.findViewById(R.id.itemsContainer)).getChildAt(0);
        tile.findViewById(R.id.imageView).performClick();
        assertUnitInfo("Musudan Missile", Arrays.asList("Anti Missiles"));
    }
}
