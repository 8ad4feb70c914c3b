/*
 * Shows the Attack Center screen: the player's successful attack count and progress toward the
 * next aggressive rank, the attack units they hold, and buttons that open WorldMapActivity for a
 * normal or an "on target" attack. onCreate runs updateUI before populateItems because
 * populateItems changes the visibility of btnToBattle, which updateUI assigns. It also runs a
 * three-page first-visit tutorial, stored under the "ATTACK" key of TutorialManager.tutorialMap. A
 * blinking onboarding hint appears while TutorialManager.onBoardingStep is 17. Army data,
 * on-target enemies and tutorial progress all come from static managers shared with other screens.
 */
package com.brivofen.gota;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivofen.gota.adapters.AttackCenterItemsAdapter;
import com.brivofen.gota.dialogs.DialogCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.AttackUnit;

import java.util.Date;

public class AttackCenterActivity extends AppCompatActivity {

    public static final String ATTACK_CENTER = "ATTACK_CENTER";
    /**
     * Screen label written into action-log entries.
     */
    private static final String SCREEN_NAME = "Attack Center";

	public ListView attackCenterListView=null;
    private LinearLayout itemsContainer;
    private LayoutInflater inflater;
    private AttackCenterItemsAdapter attackCenterItemsAdapter=null;
    private DialogCallBack dialogCallBack;

    private Button btnToBattle;
    private FrameLayout btnOnTarget;
    private TextView tvOnTarget;
    private ImageView infoIcon;
    /**
     * Number of units with a nonzero amount found by the last populateItems run. It decides
     * whether the battle button is offered.
     */
    private int unitsCounter = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_attack_center);
        getSupportActionBar().hide();

        inflater =LayoutInflater.from(this);
        updateUI();
        populateItems();
        handleFirstTimeTutorial();
        refreshTutorial();
    }

    private void updateUI() {
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "GothamBlack.otf"));

        ((TextView)findViewById(R.id.attacksValue)).setText(String.valueOf(ArmyManager.army.getTotalSuccessfullAttacks()));

        // Successful attacks are shown as a percentage of the threshold for the next aggressive
        // rank. The progress bar's maximum is set to 100, so this value is used directly, and
        // ProgressBar clamps anything above its maximum.
        int percentage = MathUtils.getPercentage(ArmyManager.army.getTotalSuccessfullAttacks(), ArmyManager.getNextAggressiveRankValue());

        ((ImageView)findViewById(R.id.armyRankNow)).setImageResource(ArmyManager.getImageForArmyRank());
        ((ImageView)findViewById(R.id.armyRankNext)).setImageResource(ArmyManager.getImageForArmyRank(ArmyManager.army.getAggressiveRank() + 1));

        ProgressBar progressBar = (ProgressBar)findViewById(R.id.armyRankProgress);
        progressBar.setMax(100);
        progressBar.setProgress(percentage);

        //BACK BUTTON
        Button btnBack = ((Button)findViewById(R.id.btnBack));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //BTN TO BATTLE
        btnToBattle = ((Button)findViewById(R.id.btnToBattle));
        btnToBattle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //LOG TUTORIAL STEP IN LOCAL STORAGE
                if(TutorialManager.onBoardingStep == 17){
                    ActionsLogManager.addActionLog(new ActionLog(new Date().getTime(), SCREEN_NAME, "tutorial","17") , AttackCenterActivity.this);
                    TutorialManager.onBoardingStep = 18;
                    refreshTutorial();
                }

                //GO TO BATTLE
                Intent intent = new Intent(AttackCenterActivity.this, WorldMapActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the map
                // does not return here.
                finish();
            }
        });

        btnToBattle = ((Button)findViewById(R.id.btnToBattle));
        btnOnTarget = ((FrameLayout)findViewById(R.id.btnOnTarget));
        tvOnTarget = ((TextView)findViewById(R.id.tvOnTarget));

        //ON TARGET INFO
        if(OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0){
            btnOnTarget.setVisibility(View.VISIBLE);
            ArmyItem onTragetEnemy = OnTargetManager.armyItems.get(0);
            tvOnTarget.setText("Attack "+fitArmyName(onTragetEnemy.getName())+"\n(ON TARGET)");
        }else{
            btnOnTarget.setVisibility(View.GONE);
        }

        //BTN ON TARGET
        btnOnTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AttackCenterActivity.this, WorldMapActivity.class);
                // This extra is the only difference from the normal battle button, which starts
                // the same map activity without it.
                intent.putExtra("ATTACK_TYPE" , "ON_TARGET");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Names longer than 8 characters are cut to their first 8 characters followed by "...". For
     * example, "Northwind Legion" becomes "Northwin...", while "Raiders" is returned unchanged.
     */
    private String fitArmyName(String name){
        if (name.length()>8){
            return name.substring(0 , 8)+"...";
        }
        return name;
    }

    /**
     * Adds one inflated row for each current-level attack unit whose amount is not zero. Rows are
     * appended to itemsContainer without clearing it first.
     */
    private void populateItems() {
        unitsCounter = 0;
        itemsContainer = (LinearLayout) findViewById(R.id.itemsContainer);
            for(AttackUnit attackUnit: ArmyManager.getCurrentLevelAttackUnits()){
                if(attackUnit.getAmount() == 0)continue;

                unitsCounter++;
                View view = inflater.inflate(R.layout.battle_attack_unit, null);
                ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
                imageView.setImageResource(ImageUtils.getImageByName(attackUnit.getName()));
                ((TextView)view.findViewById(R.id.amountValue)).setText("x"+attackUnit.getAmount());
                infoIcon = (ImageView)view.findViewById(R.id.infoIcon);
                // The unit is stored as the image's tag so the click handler can read it back from
                // the tapped view.
                imageView.setTag(attackUnit);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.openAttackUnitInfo(inflater ,AttackCenterActivity.this, (AttackUnit)v.getTag());
                    }
                });

                itemsContainer.addView(view);
            }

        TextView tvNoAttackForces = (TextView)findViewById(R.id.tvNoAttackForces);

        if(unitsCounter == 0){
            tvNoAttackForces.setText("You have no attack forces!");
        }

        // This check runs after the no-forces check, so when lastUpdate is 0 its message replaces
        // the no-forces message.
        if(ArmyManager.army.getLastUpdate() == 0){
            tvNoAttackForces.setText("Grow stronger to attack your rivals!");
        }


        //UPDATE VIEW
        if(unitsCounter == 0 || ArmyManager.army.getLastUpdate() == 0){
            btnToBattle.setVisibility(View.GONE);
            tvNoAttackForces.setVisibility(View.VISIBLE);
        }else{
            btnToBattle.setVisibility(View.VISIBLE);
            tvNoAttackForces.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches an item-click handler to the given list, and does nothing if the list is null. The
     * clicked position indexes ArmyManager.attackDescriptors, so the list rows must be in the same
     * order as that collection. The handler stores the chosen descriptor as
     * ArmyManager.selectedAttack and then opens the attack dialog.
     */
    private void onItemClick(ListView listView, final LayoutInflater inflater) {
        if(listView==null)return;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {
                // Both callback methods are empty, so closing the dialog causes no refresh or
                // redirect here.
                dialogCallBack = new DialogCallBack() {
                    @Override
                    public void refresh() {
                    }

                    @Override
                    public void redirect() {
                    }
                };
                // While TutorialManager.isFirstTime is set, an explanation alert is shown and no
                // attack is selected.
                if(TutorialManager.isFirstTime){
                    new AlertDialog.Builder(AttackCenterActivity.this)
                            .setTitle("First Time Attack")
                            .setMessage("You should train more to initiate attacks. Build more units and once you finished restart the application and get into business!")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                    return;
                }

                ArmyManager.selectedAttack = ArmyManager.attackDescriptors.get(position);

                DialogManager.openAttackDialog(inflater, AttackCenterActivity.this,
                        ArmyManager.attackDescriptors.get(position).getTitle(),
                        ArmyManager.attackDescriptors.get(position),
                        dialogCallBack);
            }
        });
    }

    FrameLayout tutorialContainer;
    /**
     * Counts taps on the tutorial's next control. Each tap moves to the following page.
     */
    int tutorialStep = 0;
    private void handleFirstTimeTutorial() {
        tutorialContainer = (FrameLayout)findViewById(R.id.tutorialContainer);
        final TextView tutorialText = (TextView)findViewById(R.id.tutorialText);
        //If tutorial already done
        if(TutorialManager.tutorialMap.get("ATTACK")== true){
            tutorialContainer.setVisibility(View.GONE);
        }else{
            tutorialContainer.setVisibility(View.VISIBLE);
            tutorialText.setText("Welcome to the 'Attack Center'! \n" +
             " In this screen you can see your attack forces. \n" +
             "Tap on 'ATTACK'.");

                ((TextView) findViewById(R.id.nextTutorial)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap shows the second page, the second tap shows the third, and
                        // the third tap ends the tutorial.
                        tutorialStep++;
                        if(tutorialStep == 1){
                            tutorialText.setText("From this screen you can attack other players \n" +
                                    "Defend yourself before you attack, since the revenge will come...");
                        }
                        if(tutorialStep == 2){
                            tutorialText.setText("Some of the units will be destroyed in battle\n" +
                                    "Make sure you use them wisely");
                        }

                        if (tutorialStep == 3) {
                            finishTutorial();
                        }
                    }
                });
            ((TextView) findViewById(R.id.skipTutorial)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //INDICATE TUTORIAL DONE
                    finishTutorial();
                }
            });
        }
    }

    /**
     * Hides the overlay, marks "ATTACK" as done and persists the tutorial map, so later visits
     * skip it. Both the third next tap and the skip control end here.
     */
    private void finishTutorial() {
        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.tutorialMap.put("ATTACK", true);
        TutorialManager.saveOnLocal(AttackCenterActivity.this);
    }

    private Animation step1Animation;
    private View ivItem1Container;
    /**
     * The hint is hidden first and shown only while the "HOME_BASE" tutorial is unfinished and the
     * onboarding step is 17. Calling this again after the step changes therefore hides the hint.
     */
    private void refreshTutorial() {
        ivItem1Container = findViewById(R.id.ivItem1Container);
        ivItem1Container.setVisibility(View.GONE);
        if ((!TutorialManager.tutorialMap.get("HOME_BASE")) && TutorialManager.onBoardingStep == 17) {
            ivItem1Container.setVisibility(View.VISIBLE);
            step1Animation =  AnimationTool.blink(ivItem1Container,500 , 100);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
