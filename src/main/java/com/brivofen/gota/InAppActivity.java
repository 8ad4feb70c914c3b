/*
 * Builds the store list from ArmyManager's in-app purchases and turns a tap on a row into buy. It
 * keeps either the gold group or everything else, according to ArmyManager.lastInAppCategory.
 * Crystal packs go through BillingService and add crystals, and internal items are paid in
 * crystals. The promotion plays a rewarded video, and its onRewarded callback adds the gold. The
 * video ad is loaded at creation and again after each close, and each change to the army is saved
 * locally.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.RewardManager;
import com.brivofen.gota.vo.client.InAppPurchase;
import com.brivofen.gota.vo.server.Reward;

import java.util.ArrayList;

import billing.BillingService;

/**
 * The store behind the gold ("GOLD") and crystal ("DARK") buttons: crystal packs are bought
 * through billing, the internal items are paid in crystals and the promotion is a rewarded video.
 */
public class InAppActivity extends AppCompatActivity {

    /**
     * Id of the promotion row; buy and the reward listener both look it up by this id.
     */
    private static final String WATCH_VIDEO = "promotion_watch_video";
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_in_app);
        getSupportActionBar().hide();

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout itemsContainer = (LinearLayout) findViewById(R.id.inAppItemsContainer);
        for (InAppPurchase item : ArmyManager.initInAppPurchases()) {
            // The gold group is exactly the gold refill and the video promotion.
            boolean goldItem = item.getId().equals("internal_gold_max") || item.getId().equals(WATCH_VIDEO);
            // A row is skipped when its group differs from the chosen category: with "GOLD" only
            // the two gold rows show, and with any other value, null included, only the rest do.
            if (goldItem != "GOLD".equals(ArmyManager.lastInAppCategory)) {
                continue;
            }
            View itemContent = inflater.inflate(R.layout.in_app_item_content, itemsContainer, false);
            ((ImageView) itemContent.findViewById(R.id.inAppImage)).setImageResource(item.getImage());
            ((TextView) itemContent.findViewById(R.id.inAppTitle)).setText(item.getTitle());
            ((TextView) itemContent.findViewById(R.id.inAppDescription)).setText(item.getDescription());
            // Crystal packs show a dollar price with two decimals (4.99 gives "$4.99"), the video
            // shows as free, and the others show their price cut to a whole crystal count.
            String price = item.getId().startsWith("crystals_") ? String.format("$%.2f", item.getPrice())
                    : item.getId().equals(WATCH_VIDEO) ? getString(R.string.in_app_free)
                    : getString(R.string.in_app_price_crystals, (long) item.getPrice());
            ((TextView) itemContent.findViewById(R.id.inAppPrice)).setText(price);
            // The item rides on the row as its tag, so one listener per row hands the right item
            // to buy.
            itemContent.setTag(item);
            itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy((InAppPurchase) v.getTag());
                }
            });
            itemsContainer.addView(itemContent);
        }
        initVideoAdAndLoadAd();
    }

    /**
     * Routes by id: the video id, ids starting "crystals_", then every other id as an internal
     * item.
     */
    private void buy(InAppPurchase item) {
        String id = item.getId();
        if (id.equals(WATCH_VIDEO)) {
            // No reward is granted here; gold arrives only through onRewarded once the video has
            // been watched.
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else {
                Toast.makeText(this, getString(R.string.in_app_no_video), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (id.startsWith("crystals_")) {
            // A false result from billing leaves the army unchanged.
            if (!BillingService.purchase(id)) {
                Toast.makeText(this, getString(R.string.in_app_not_paid), Toast.LENGTH_LONG).show();
                return;
            }
            // The pack's amount is added to the crystals, and its dollar price is never
            // subtracted.
            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + item.getAmount());
        } else {
            // Paid in crystals at the item's price, as the no-gold dialog fills the gold bar.
            if (ArmyManager.army.getBlackCoins() < item.getPrice()) {
                Toast.makeText(this, getString(R.string.not_enough_crystals), Toast.LENGTH_LONG).show();
                return;
            }
            // When the gold bar is already at the cap, the method returns before crystals are
            // spent.
            if (id.equals("internal_gold_max")) {
                if (ArmyManager.army.getResources() >= ArmyManager.getMaxResourcesAllowed()) {
                    Toast.makeText(this, getString(R.string.gold_bar_already_full), Toast.LENGTH_LONG).show();
                    return;
                }
                ArmyManager.army.setResources(ArmyManager.getMaxResourcesAllowed());
            } else {
                // The rewards list may be null on a fresh army, so it is created before the
                // research crate is queued.
                if (ArmyManager.army.getRewards() == null) {
                    ArmyManager.army.setRewards(new ArrayList<Reward>());
                }
                ArmyManager.army.getRewards().add(new Reward(RewardManager.REWARD_TYPE.RESEARCH_CRATE, 1));
            }
            // Crystals are charged only after the purchase went through, at the price cut to a
            // whole number.
            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - (long) item.getPrice());
        }
        ArmyManager.saveArmyOnLocal(this);
        Toast.makeText(this, getString(R.string.in_app_received, item.getTitle()), Toast.LENGTH_LONG).show();
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }

    private void initVideoAdAndLoadAd() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            // Reloading on close means the next tap on the video row can find a loaded ad.
            @Override
            public void onRewardedVideoAdClosed() {
                loadRewardedVideoAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The promotion's amount is gold, kept within the gold cap.
                long gold = ArmyManager.army.getResources() + ArmyManager.getInAppPurchaseById(WATCH_VIDEO).getAmount();
                ArmyManager.army.setResources(Math.min(gold, ArmyManager.getMaxResourcesAllowed()));
                ArmyManager.saveArmyOnLocal(InAppActivity.this);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        // The first load happens at creation, so a video can be ready by the time the row is
        // tapped.
        loadRewardedVideoAd();
    }
}
