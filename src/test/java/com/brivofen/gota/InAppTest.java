/*
 * Opens the store from Production's gold button or Defense's crystal button. It reads the store's
 * item titles from its container and buys by clicking the row with a given title. The gold bar
 * costs 5 crystals and is refused when crystals are short or the bar is full. Crystal packs are
 * granted only while the static BillingService.paid flag is set, and the research crate costs 5
 * crystals and adds a reward.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.RewardManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.BillingService;

public class InAppTest extends GameTestBase {

    @After
    public void unpaid() {
        // paid is static, so it is reset to keep a paid state from reaching the next test.
        BillingService.paid = false;
    }

    /** Opens the store from a screen's gold or crystal button. */
    private static InAppActivity openStore(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return next(screen, InAppActivity.class);
    }

    private static List<String> titles(InAppActivity store) {
        ViewGroup items = store.findViewById(R.id.inAppItemsContainer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(((TextView) items.getChildAt(i).findViewById(R.id.inAppTitle)).getText().toString());
        }
        return titles;
    }

    private static void buy(InAppActivity store, String title) {
        ViewGroup items = store.findViewById(R.id.inAppItemsContainer);
        // A title not in the list gives index -1; getChildAt then returns null and the click
        // throws, failing the test.
        items.getChildAt(titles(store).indexOf(title)).performClick();
    }

    @Test
    public void goldStoreFillsTheGoldBarForFiveCrystalsAndHasNoVideo() throws Exception {
        createArmy("Gold Digger");
        InAppActivity store = openStore(start(ProductionActivity.class), R.id.inAppGoldBtn);
        assertEquals(Arrays.asList("Fill gold bar", "Watch promotional video"), titles(store));

        ArmyManager.army.setBlackCoins(4);
        buy(store, "Fill gold bar");
        // With 4 of the 5 crystals needed the purchase is refused and the new army's 350 gold is
        // unchanged.
        assertEquals(store.getString(R.string.not_enough_crystals), ShadowToast.getTextOfLatestToast());
        assertEquals(350, ArmyManager.army.getResources());

        ArmyManager.army.setBlackCoins(5);
        buy(store, "Fill gold bar");
        // Filling raises 350 to the level-1 cap of 405 and takes all 5 crystals.
        assertEquals(405, ArmyManager.army.getResources());
        assertEquals(0, ArmyManager.army.getBlackCoins());
        assertEquals(405, storedArmy().getResources());

        ArmyManager.army.setBlackCoins(5);
        buy(store, "Fill gold bar");
        // A full bar is refused before payment, so the 5 crystals stay.
        assertEquals(store.getString(R.string.gold_bar_already_full), ShadowToast.getTextOfLatestToast());
        assertEquals(5, ArmyManager.army.getBlackCoins());

        buy(store, "Watch promotional video");
        assertEquals(store.getString(R.string.in_app_no_video), ShadowToast.getTextOfLatestToast());
        assertEquals(405, ArmyManager.army.getResources());
    }

    @Test
    public void crystalStoreGrantsPacksOnlyWhenPaidAndSellsTheResearchCrate() throws Exception {
        createArmy("Crystal Miner");
        InAppActivity store = openStore(start(DefenseActivity.class), R.id.inAppDarkResourceBtn);
        assertEquals(Arrays.asList("10 Crystals", "25 Crystals", "100 Crystals", "300 Crystals", "Research Crate"),
                titles(store));

        buy(store, "25 Crystals");
        assertEquals(store.getString(R.string.in_app_not_paid), ShadowToast.getTextOfLatestToast());
        // An unpaid purchase leaves the new army's 15 crystals as they were.
        assertEquals(15, ArmyManager.army.getBlackCoins());

        BillingService.paid = true;
        buy(store, "25 Crystals");
        // Once paid, the pack adds 25: 15 + 25 = 40, also saved to storage.
        assertEquals(40, ArmyManager.army.getBlackCoins());
        assertEquals(40, storedArmy().getBlackCoins());

        buy(store, "Research Crate");
        // The crate costs 5 crystals (40 − 5 = 35) and adds one reward of type RESEARCH_CRATE.
        assertEquals(35, ArmyManager.army.getBlackCoins());
        assertEquals(1, ArmyManager.army.getRewards().size());
        assertEquals(RewardManager.REWARD_TYPE.RESEARCH_CRATE, storedArmy().getRewards().get(0).getType());
    }
}
