/*
 * Checks supply, special and research crates, first through the home base and then through
 * RewardManager.getUnitsReward alone. The screen test loads 150 supply crates and opens one per
 * round until crystals, gold and units have each been seen. Each round it compares the army before
 * and after the tap with the amounts the reward dialog lists, taps the dialog shut, and checks the
 * saved army and the crates left. The draw test opens each crate kind 300 times to collect the
 * kinds of reward that come out, then checks the fixed reward of onboarding step 16.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.RewardManager;
import com.brivofen.gota.storage.RewardManager.REWARD_TYPE;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.Reward;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Reward crates opened on the home base, and the crate kinds of RewardManager. */
public class RewardTest extends GameTestBase {

    @Test
    public void openingCratesShowsAndAppliesUnitsGoldOrCrystalsAndRemovesEachCrate() throws Exception {
        armyWithBase();
        Army army = ArmyManager.army;
        List<Reward> crates = new ArrayList<>();
        // 150 crates give the loop room to keep opening until all three kinds have come up.
        for (int i = 0; i < 150; i++) {
            crates.add(new Reward(REWARD_TYPE.SUPPLY_CRATE, 1));
        }
        army.setRewards(crates);
        ArmyManager.saveArmyOnLocal(RuntimeEnvironment.getApplication());
        HomeBaseActivity home = start(HomeBaseActivity.class);

        Set<String> kinds = new HashSet<>();
        // left counts the crates still stored; the loop ends once three kinds are seen or the
        // crates run out.
        for (int left = 150; left > 0 && kinds.size() < 3; left--) {
            army = ArmyManager.army;
            // These are the values before the tap, so each gain below is what the crate gave.
            long gold = army.getResources(), crystals = army.getBlackCoins(), units = ArmyManager.getTotalAttackUnits(army);
            assertEquals(View.VISIBLE, home.findViewById(R.id.btnCrate).getVisibility());
            home.findViewById(R.id.btnCrate).performClick();

            AlertDialog dialog = DialogManager.rewardDialog;
            assertTrue(dialog.isShowing());
            ViewGroup shown = dialog.findViewById(R.id.unitsRewardedContainer);
            long shownTotal = 0;
            for (int i = 0; i < shown.getChildCount(); i++) {
                // Each listed row reads its amount after one leading character, which substring(1)
                // drops before parsing.
                shownTotal += Long.parseLong(((TextView) shown.getChildAt(i).findViewById(R.id.amountValue)).getText().toString().substring(1));
            }
            long gainedGold = army.getResources() - gold, gainedCrystals = army.getBlackCoins() - crystals;
            long gainedUnits = ArmyManager.getTotalAttackUnits(army) - units;
            // A crate gives one kind only: 3 crystals, 200 gold, or 6 to 9 units, and the listed
            // rows add up to the same amount, e.g. 200 for a gold crate.
            if (gainedCrystals > 0) {
                kinds.add("crystals");
                assertEquals(Arrays.asList(3L, 0L, 0L, 3L), Arrays.asList(gainedCrystals, gainedGold, gainedUnits, shownTotal));
            } else if (gainedGold > 0) {
                kinds.add("gold");
                assertEquals(Arrays.asList(200L, 0L, 200L), Arrays.asList(gainedGold, gainedUnits, shownTotal));
            } else {
                kinds.add("units");
                assertTrue("units " + gainedUnits, gainedUnits >= 6 && gainedUnits <= 9);
                assertEquals(gainedUnits, shownTotal);
            }

            // Each tap previews one reward, then all are listed under CLOSE, and a last tap closes.
            View dialogView = (View) dialog.findViewById(R.id.rewardIndex).getParent().getParent();
            // The loop makes one tap per listed reward plus two more, one for the full list and
            // one to close, so a crate with three unit rows takes five taps.
            for (int taps = 0; taps <= shown.getChildCount() + 1; taps++) {
                assertTrue(dialog.isShowing());
                dialogView.performClick();
            }
            assertFalse(dialog.isShowing());
            // The saved army must match the one in memory, so each opened crate is saved at once.
            Army saved = ArmyManager.loadArmyFromLocal(home);
            // One crate is removed for each one opened.
            assertEquals(left - 1, saved.getRewards().size());
            assertEquals(army.getResources(), saved.getResources());
            assertEquals(army.getBlackCoins(), saved.getBlackCoins());
            assertEquals(ArmyManager.getTotalAttackUnits(army), ArmyManager.getTotalAttackUnits(saved));
        }
        // All three kinds must have appeared within the 150 crates.
        assertEquals(3, kinds.size());

        // Back closes a crate for good: what it gave is kept and saved, and the crate is gone.
        ArmyManager.army.setRewards(new ArrayList<>(Arrays.asList(new Reward(REWARD_TYPE.RESEARCH_CRATE, 1))));
        long units = ArmyManager.getTotalAttackUnits(ArmyManager.army);
        home.findViewById(R.id.btnCrate).performClick();
        DialogManager.rewardDialog.onBackPressed();
        assertFalse(DialogManager.rewardDialog.isShowing());
        Army saved = ArmyManager.loadArmyFromLocal(home);
        assertTrue(saved.getRewards().isEmpty());
        // A research crate gives exactly one unit, as the draw test below also checks.
        assertEquals(units + 1, ArmyManager.getTotalAttackUnits(saved));
        // With no crates left, the crate button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.btnCrate).getVisibility());
    }

    @Test
    public void eachCrateKindDrawsFromItsOwnRewardsAndTheOnBoardingCrateIsFixed() {
        // Step 0 keeps the fixed onboarding reward out of these draws.
        TutorialManager.onBoardingStep = 0;
        // Names are written as the game spells them, trailing space included.
        List<String> supplyUnits = Arrays.asList("Spy", "Musudan Missile", "SU-57 Sukhoi ", "F22 Raptor", "MQ9 Reaper", "Foster");
        List<String> specialUnits = Arrays.asList("Parachuter", "H-14 Missile", "Avron Vulcan", "RQ4 Global Hawk", "Kidd Destroyer", "CVN 78 Super Carrier");
        // A supply crate gives 3 crystals, 200 resources, or units from its own six names; a
        // special crate gives 6 crystals, 500 resources, or units from its list.
        assertEquals(new HashSet<>(Arrays.asList("CRYSTALS 3", "RESOURCES 200", "units")), kindsDrawn(REWARD_TYPE.SUPPLY_CRATE, supplyUnits));
        assertEquals(new HashSet<>(Arrays.asList("CRYSTALS 6", "RESOURCES 500", "units")), kindsDrawn(REWARD_TYPE.SPECIAL_CRATE, specialUnits));

        Set<String> research = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            // A research crate always gives one unit of a single kind.
            Map<String, Integer> reward = RewardManager.getUnitsReward(REWARD_TYPE.RESEARCH_CRATE);
            assertEquals(1, reward.size());
            assertEquals(Integer.valueOf(1), reward.values().iterator().next());
            research.addAll(reward.keySet());
        }
        assertEquals(new HashSet<>(Arrays.asList("Parachute Vehicle", "Nuclear Bomber", "Sea Commando Strike", "Satelite Scan", "Stealth Strike")), research);

        // At onboarding step 16 only a supply crate gives the fixed set, and only once.
        TutorialManager.onBoardingStep = 16;
        // A special crate does not give the fixed set and leaves the step at 16.
        assertFalse(RewardManager.getUnitsReward(REWARD_TYPE.SPECIAL_CRATE).equals(RewardManager.getOnBoardingUnits()));
        assertEquals(16, TutorialManager.onBoardingStep);
        // The first supply crate gives the fixed set, 3 + 3 + 3 + 1 = 10 units, and moves the step
        // to 17, so the next supply crate is drawn at random again.
        assertEquals("{Parachuter=3, Spy=3, Musudan Missile=3, SU-57 Sukhoi =1}", RewardManager.getUnitsReward(REWARD_TYPE.SUPPLY_CRATE).toString());
        assertEquals(17, TutorialManager.onBoardingStep);
        assertFalse(RewardManager.getUnitsReward(REWARD_TYPE.SUPPLY_CRATE).equals(RewardManager.getOnBoardingUnits()));
    }

    /** Draws a crate 300 times; a unit reward holds 6-9 units of the crate's own list. */
    private static Set<String> kindsDrawn(REWARD_TYPE type, List<String> unitNames) {
        Set<String> kinds = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            Map<String, Integer> reward = RewardManager.getUnitsReward(type);
            // Crystal and resource rewards are maps with one entry, recorded as key and amount,
            // e.g. "CRYSTALS 3".
            if (reward.containsKey(RewardManager.CRYSTALS) || reward.containsKey(RewardManager.RESOURCES)) {
                assertEquals(1, reward.size());
                Map.Entry<String, Integer> entry = reward.entrySet().iterator().next();
                kinds.add(entry.getKey() + " " + entry.getValue());
                continue;
            }
            int total = 0;
            for (Map.Entry<String, Integer> entry : reward.entrySet()) {
                assertTrue(entry.getKey(), unitNames.contains(entry.getKey()));
                total += entry.getValue();
            }
            // Any other draw is units, whose amounts add up to 6 to 9.
            assertTrue("units " + total, total >= 6 && total <= 9);
            kinds.add("units");
        }
        return kinds;
    }
}
