/*
 * Shows the attack-result layout. gotoAttackCenter sets the DirtyManager.updateRanks flag when the
 * count of successful attacks is a multiple of the constant, then leaves through back navigation.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.gota.adapters.DestroyedItemsAdapter;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.DirtyManager;

public class AttackResultActivity extends AppCompatActivity {

    private DestroyedItemsAdapter destroyedItemsAdapter;
    private ListView destroyedListView;
    public static final int NUMBER_OF_ATTACKS_TO_UPDATE_RANKS = 3;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attack_result);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    protected void onPause() {
        super.onPause();
    }


    private void gotoAttackCenter() {
        // For example, totals of 3, 6 or a zero total set the flag, while 4 does not.
        if (ArmyManager.army.getTotalSuccessfullAttacks() % NUMBER_OF_ATTACKS_TO_UPDATE_RANKS == 0){
            DirtyManager.updateRanks = true;
        }
        onBackPressed();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
