package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.gota.adapters.WarLogItemsAdapter;
import com.brivofen.gota.callbacks.HQCallBack;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.FontsManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.GeneralUtils;
import com.brivofen.gota.utils.MathUtils;

public class HQActivity extends AppCompatActivity {
    public static final int REFRESH_HQ_MILISECONDS = 1000;
    public static final int REFRESH_MILISECONDS = 1000;
    private static HQCallBack hqCallBack;
    LinearLayout touchContainer;
    ImageView welcomeCharacter;
    private WarLogItemsAdapter warLogItemsAdapter;
    private FragmentActivity myContext;
    private LayoutInflater inflater;
    private Typeface mediumFont;
    private Typeface boldFont;
    private FirebaseAnalytics mFirebaseAnalytics;
    int tutorialStep = 0;
    View enabledContainer;
    private Handler handler;
    FrameLayout tutorialContainer;
    /**
     * Reposts itself every REFRESH_MILISECONDS after calling hqCallBack.refresh(), so it keeps
     * ticking until stopHandlers removes it from the handler's queue.
     */
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            hqCallBack.refresh();
            handler.postDelayed(this, REFRESH_MILISECONDS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or the framework throws; this
        // stays ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_hq);
        this.getSupportActionBar().hide();
        inflater = LayoutInflater.from(HQActivity.this);
        // Fonts are loaded before updateUI, because updateUI applies mediumFont and boldFont to
        // every label it touches.
        mediumFont = FontsManager.getMediumFont(this);
        boldFont = FontsManager.getBoldFont(this);
        // The level image blinks before updateUI assigns its picture, so both act on the same view
        // during startup.
        showStartAnimation();
        updateUI();
        setClicks();
        handleFirstTimeTutorial();
        handleMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Head Quarters", null);
        // Marks the HQ screen as needing a refresh every time it comes to the front, and
        // refreshData redraws it (army, clan, unread count) and clears the flag again.
        DirtyManager.updateHq = true;
        refreshData();
    }

    /**
     * The tutorial overlay shows only while the "HQ" entry in TutorialManager.tutorialMap is not
     * true; once finished it stays hidden on later launches.
     */
    private void handleFirstTimeTutorial() {
        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        enabledContainer = findViewById(R.id.enabledContainer);
        final TextView tutorialText = ((TextView) findViewById(R.id.tutorialText));
        if (TutorialManager.tutorialMap.get("HQ")) {
            tutorialContainer.setVisibility(View.GONE);
            enabledContainer.setVisibility(View.GONE);
        } else {
            tutorialContainer.setVisibility(View.VISIBLE);
            enabledContainer.setVisibility(View.VISIBLE);
            tutorialText.setText("Welcome to your headquarters!\nClick on 'next' to learn more or 'skip' to skip tutorial.");
            ((TextView) findViewById(R.id.nextTutorial)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each 'next' click advances one step: steps 1 to 6 change the text and blink
                    // one section, step 7 ends the tutorial.
                    tutorialStep++;
                    // The overlay that surrounds the tutorial is hidden from the first 'next'
                    // click onward, leaving only the tutorial container.
                    enabledContainer.setVisibility(View.GONE);
                    TutorialManager.isStopTOuchAnimation = true;
                    if (tutorialStep == 1) {
                        tutorialText.setText("This is your rank.\nGrow stronger to be worth more and climb up the ranks.");
                        AnimationTool.blink((LinearLayout) findViewById(R.id.showRanks), 500, 5);

                    }
                    if (tutorialStep == 2) {
                        tutorialText.setText("This is your clan rank.\nClans are available from level 3.");
                        AnimationTool.blink((LinearLayout) findViewById(R.id.showClans), 500, 5);
                    }
                    if (tutorialStep == 3) {
                        tutorialText.setText("In your war log you can find all the history of actions and attacks.");
                        AnimationTool.blink((LinearLayout) findViewById(R.id.showWarLog), 500, 5);
                    }
                    if (tutorialStep == 4) {
                        tutorialText.setText("Check out your messages box. \nYou can send and receive messages from other players");
                        AnimationTool.blink((LinearLayout) findViewById(R.id.showMessages), 500, 5);
                    }
                    if (tutorialStep == 5) {
                        tutorialText.setText("This is the worth bar.\nYour worth (xp) is calculated based on your units power and successfull attacks.");
                        AnimationTool.blink((LinearLayout) findViewById(R.id.barsContainer), 500, 5);
                    }
                    if (tutorialStep == 6) {
                        tutorialText.setText("This is the count summary of your units.");
                        AnimationTool.blink((LinearLayout) findViewById(R.id.totalUnitsContainer), 500, 5);
                    }

                    if (tutorialStep == 7) {
                        finishTutorial();
                    }

                }
            });
            ((TextView) findViewById(R.id.skipTutorial)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishTutorial();
                }
            });
        }
    }

    /**
     * Reached from both 'skip' and the last 'next' step; saving the flag locally is what keeps the
     * tutorial from reappearing.
     */
    private void finishTutorial() {
        enabledContainer.setVisibility(View.GONE);
        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.tutorialMap.put("HQ", true);
        TutorialManager.saveOnLocal(HQActivity.this);
    }

    private void setClicks() {
        ((LinearLayout) findViewById(R.id.showWarLog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HQActivity.this, WarLogActivity.class);
                startActivity(intent);
            }
        });
        ((LinearLayout) findViewById(R.id.showMessages)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These static fields are read by the messages screen, so they are reset here to
                // keep values set by another entry point from carrying into this launch.
                MessagesManager.isClan = false;
                MessagesManager.toId = null;
                Intent intent = new Intent(HQActivity.this, MessagesActivity.class);
                startActivity(intent);
            }
        });
        ((LinearLayout) findViewById(R.id.showAccount)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HQActivity.this, AccountActivity.class);
                startActivity(intent);
            }
        });

        ((LinearLayout) findViewById(R.id.showClans)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HQActivity.this, ClansActivity.class);
                startActivity(intent);
            }
        });

        ((LinearLayout) findViewById(R.id.showRanks)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HQActivity.this, RanksActivity.class);
                startActivity(intent);
            }
        });
    }

    private void showStartAnimation() {
        ImageView levelImage = (ImageView) findViewById(R.id.levelImage);
        AnimationTool.blink(levelImage, 100, 2);
    }

    /**
     * Everything runs inside one try, so the first exception skips all later view updates in this
     * pass; it is logged.
     */
    private void updateUI() {

        try {

            if (ArmyManager.army != null) {
                updateWorth();
            }
            TextView rankText = (TextView) findViewById(R.id.rankText);
            rankText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            rankText.setTypeface(boldFont);
            TextView clanText = (TextView) findViewById(R.id.clanText);
            clanText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            clanText.setTypeface(boldFont);
            TextView warLog = (TextView) findViewById(R.id.warLog);
            warLog.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            warLog.setTypeface(mediumFont);
            final TextView messages = (TextView) findViewById(R.id.message);
            messages.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            messages.setTypeface(mediumFont);
            TextView account = (TextView) findViewById(R.id.account);
            account.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            account.setTypeface(mediumFont);
            ((TextView) findViewById(R.id.tvProductionUnits)).setTypeface(mediumFont);
            ((TextView) findViewById(R.id.tvDefenseForces)).setTypeface(mediumFont);
            ((TextView) findViewById(R.id.tvAttackForces)).setTypeface(mediumFont);
            // Unread count is the server total minus the locally known count, e.g. 12 - 9 shows
            // "Messages(+3)" in green; zero or a negative difference shows plain "Messages".
            long diff = ArmyManager.totalMessagesCount - MessagesManager.getMessagesCount().getCount();
            if (diff > 0) {
                messages.setText("Messages(+" + diff + ")");
                messages.setTextColor(Color.rgb(42, 226, 17));
            } else {
                messages.setText("Messages");
                messages.setTextColor(Color.rgb(239, 150, 84));
            }

            final TextView rankValueTV = (TextView) findViewById(R.id.rankValue);
            rankValueTV.setTypeface(mediumFont);
            final TextView rankValueChangeTV = (TextView) findViewById(R.id.rankValueChange);
            rankValueChangeTV.setTypeface(mediumFont);

            String rankValue = String.valueOf(ArmyManager.army.getRank());
            // A rank of -1 is shown as "Not Available" instead of the number.
            rankValueTV.setText(rankValue.equals("-1") ? "Not Available" : rankValue);
            // With no earlier army snapshot the current rank is passed as both values, so the
            // change view compares the rank against itself.
            GeneralUtils.updateChange(ArmyManager.army.getRank(), ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy.getRank() : ArmyManager.army.getRank(), rankValueChangeTV, true, false);
            TextView clanRankValue = ((TextView) findViewById(R.id.clanRankValue));
            clanRankValue.setTypeface(mediumFont);
            if (ArmyManager.clan != null) {

                // A clan rank of 0 shows "Not Available"; with no clan the text is left as the
                // layout set it.
                clanRankValue.setText(ArmyManager.clan.getRank() == 0 ? "Not Available" : String.valueOf(ArmyManager.clan.getRank()));
            }
            ((ImageView) findViewById(R.id.levelImage)).setImageResource(ArmyManager.getImageForLevel());
            ((ImageView) findViewById(R.id.armyRankImage)).setImageResource(ArmyManager.getImageForArmyRank());
            final TextView armyRankNameValue = (TextView) findViewById(R.id.armyRankNameValue);
            armyRankNameValue.setTypeface(boldFont);
            armyRankNameValue.setText(String.valueOf(ArmyManager.getNameForArmyRank().toUpperCase()));
            final TextView armyTitleValue = (TextView) findViewById(R.id.armyTitleValue);
            armyTitleValue.setTypeface(mediumFont);
            armyTitleValue.setText(ArmyManager.army.getName());
            final TextView levelValue = (TextView) findViewById(R.id.levelValue);
            levelValue.setTypeface(mediumFont);
            levelValue.setText(String.valueOf(ArmyManager.army.getLevel()));

            final TextView productionUnitsValue = (TextView) findViewById(R.id.productionUnitsValue);
            productionUnitsValue.setTypeface(mediumFont);
            final TextView productionUnitsValueChange = (TextView) findViewById(R.id.productionUnitsValueChange);
            productionUnitsValueChange.setTypeface(mediumFont);

            productionUnitsValue.setText(String.valueOf(ArmyManager.getTotalProductionUnits(ArmyManager.army)));
            // Same fallback as the rank: without beforeArmy the current totals are compared with
            // themselves.
            GeneralUtils.updateChange(ArmyManager.getTotalProductionUnits(ArmyManager.army), ArmyManager.getTotalProductionUnits(ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy : ArmyManager.army), productionUnitsValueChange, false, false);

            final TextView defenceForcesValue = (TextView) findViewById(R.id.defenceForcesValue);
            defenceForcesValue.setTypeface(mediumFont);
            final TextView defenceForcesValueChange = (TextView) findViewById(R.id.defenceForcesValueChange);
            defenceForcesValueChange.setTypeface(mediumFont);


            defenceForcesValue.setText(String.valueOf(ArmyManager.getTotalDefenceUnits(ArmyManager.army)));
            GeneralUtils.updateChange(ArmyManager.getTotalDefenceUnits(ArmyManager.army), ArmyManager.getTotalDefenceUnits(ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy : ArmyManager.army), defenceForcesValueChange, false, false);

            final TextView attackForcesValue = (TextView) findViewById(R.id.attackForcesValue);
            attackForcesValue.setTypeface(mediumFont);
            final TextView attackForcesValueChange = (TextView) findViewById(R.id.attackForcesValueChange);
            attackForcesValueChange.setTypeface(mediumFont);

            attackForcesValue.setText(String.valueOf(ArmyManager.getTotalAttackUnits(ArmyManager.army)));
            GeneralUtils.updateChange(ArmyManager.getTotalAttackUnits(ArmyManager.army), ArmyManager.getTotalAttackUnits(ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy : ArmyManager.army), attackForcesValueChange, false, false);
            Button btnBack = (Button) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();

                }
            });


        } catch (Exception e) {
            Log.e("HQ", "updating the screen failed", e);
        }

    }

    /**
     * Worth is recalculated first so the label, change indicator and progress bar all read the
     * updated value.
     */
    public void updateWorth() {
        ArmyManager.updateWorth(this);
        final TextView worthValue = (TextView) findViewById(R.id.worthValue);
        worthValue.setTypeface(mediumFont);
        final TextView worthValueChange = (TextView) findViewById(R.id.worthValueChange);
        worthValueChange.setTypeface(mediumFont);
        worthValue.setText(String.valueOf(ArmyManager.army.getWorth()) + " xp");
        GeneralUtils.updateChange(ArmyManager.army.getWorth(), ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy.getWorth() : ArmyManager.army.getWorth(), worthValueChange, false, true);
        // The bar's maximum is fixed at 100, so the value from getPercentage is used directly as
        // the fill, e.g. 75 fills three quarters.
        int currentLevelProgress = MathUtils.getPercentage(ArmyManager.army.getWorth(), ArmyManager.getNextLevelWorth());
        ProgressBar rankProgress = (ProgressBar) findViewById(R.id.rankProgress);
        rankProgress.setMax(100);
        rankProgress.setProgress(currentLevelProgress);
    }

    /**
     * The dirty flag is cleared even when there is no army and nothing was redrawn.
     */
    public void refreshData() {
        if (ArmyManager.army != null) {
            updateUI();
        }
        DirtyManager.updateHq = false;
    }

    /**
     * Runs at most one timer: once handler exists, later calls return early, so the runner is
     * never queued twice.
     */
    public void startRefreshTimer() {
        if (handler != null) {
            return;
        }
        handler = new Handler();
        handler.postDelayed(refreshRunner, REFRESH_MILISECONDS);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only removes the pending runner; handler stays non-null, so a later startRefreshTimer call
     * returns early and does not reschedule it.
     */
    public void stopHandlers() {
        handler.removeCallbacks(refreshRunner);
    }

    private void handleMessages() {
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
