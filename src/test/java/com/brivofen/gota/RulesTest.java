/*
 * Checks rules that need only the Robolectric application context: finding a country from its ISO
 * code, finding an image resource for each unit name with and without the " small" suffix, and the
 * key AntiCheatManager stores with a saved army. The image and key tests start from a new army
 * made by newArmy.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivofen.gota.storage.AntiCheatManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the game that need no screen. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void newArmy() {
        // Missions are set up first; the army named Rule Keeper is then created in
        // ArmyManager.army.
        ArmyManager.initMissions();
        ArmyManager.initArmy("Rule Keeper");
    }

    @Test
    public void aCountryIsFoundFromItsIsoCodeWhateverTheCase() {
        CountryDescriptor germany = CountriesManager.getCountryByISO("DE");
        assertEquals("Germany", germany.getName());
        // Any letter case gives back the very same descriptor object.
        assertSame(germany, CountriesManager.getCountryByISO("de"));
        assertSame(germany, CountriesManager.getCountryByISO("De"));
        assertNull(CountriesManager.getCountryByISO("XQ"));
    }

    @Test
    public void everyUnitNameGivesAnImageAndAnUnknownNameGivesNull() {
        newArmy();
        List<Unit> units = new ArrayList<>();
        units.addAll(ArmyManager.army.getProductionUnits());
        units.addAll(ArmyManager.army.getDefenceUnits());
        units.addAll(ArmyManager.army.getAttackUnits());
        List<String> names = new ArrayList<>();
        for (Unit unit : units) {
            // getDrawable fails on an id with no drawable, so each unit name must map to a real
            // image.
            assertNotNull(unit.getName(), context().getDrawable(ImageUtils.getImageByName(unit.getName())));
            names.add(unit.getName());
        }
        // A new army holds 33 units across its production, defence and attack lists.
        assertEquals(33, names.size());
        // Map icons, also for the units that ships and strikes launch and for the head quarters.
        names.addAll(Arrays.asList("KN_11 Missile", "F117 Night Hawk", "Head Quarters"));
        for (String name : names) {
            assertNotNull(name, context().getDrawable(ImageUtils.getImageByName(name + " small")));
        }
        // A name with no image gives null rather than an id.
        assertNull(ImageUtils.getImageByName("Tank Destroyer"));
        assertNull(ImageUtils.getImageByName("Tank Destroyer small"));
    }

    @Test
    public void theKeySavedWithTheArmyHoldsUntilAValueChangesWithoutSaving() {
        newArmy();
        ArmyManager.saveArmyOnLocal(context());
        AntiCheatManager.loadFromLocal(context());
        // Right after saving and reloading, the key matches the army.
        assertTrue(AntiCheatManager.isValidLocalKey(context()));

        ArmyManager.army.setResources(ArmyManager.army.getResources() + 500);
        // Adding 500 resources without saving makes the key stop matching.
        assertFalse(AntiCheatManager.isValidLocalKey(context()));

        ArmyManager.saveArmyOnLocal(context());
        AntiCheatManager.loadFromLocal(context());
        assertTrue(AntiCheatManager.isValidLocalKey(context()));
        // Saving again restores the match, and taking away one black coin is caught the same way.
        ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - 1);
        assertFalse(AntiCheatManager.isValidLocalKey(context()));
    }
}
