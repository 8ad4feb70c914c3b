/*
 * Binds AttackUnit entries to rows of the attack_forces_item_content layout and completes finished
 * builds while it binds them. getView shows the unit image, costs, owned count and any disabled
 * message from ArmyManager. It also reads the unit's BuildCounter from the shared CountersManager
 * map to draw a countdown. When a build is due, finishBuilding adds the units to the army, saves
 * the army and counters, logs the event, sets DirtyManager flags and calls the parent callback.
 * Drawing a row can therefore change stored game state.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivofen.gota.R;
import com.brivofen.gota.callbacks.HQCallBack;
import com.brivofen.gota.callbacks.ParentCallBack;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.AttackUnit;

import java.util.List;

public class AttackForcesItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    List<AttackUnit> attackUnits;
    /**
     * Shared by every getView call and returned by it, so after an exception the previous call's
     * row may be returned.
     */
    private View root = null;
    Context context;
    private HQCallBack hqCallBack;
    private ParentCallBack parentCallBack;
    private ImageView imageView;
    private ViewFlipper viewFlipper;

    public AttackForcesItemsAdapter(Context context, List<AttackUnit> attackUnits, HQCallBack hqCallBack,
                                    ParentCallBack parentCallBack) {
        this.context = context;
        this.hqCallBack = hqCallBack;
        this.parentCallBack = parentCallBack;
        this.attackUnits = attackUnits;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            // A recycled row is fully reset below: each visibility that is changed is set in both
            // branches of its condition.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = vi.inflate(R.layout.attack_forces_item_content, parent, false);

            } else {

                root = convertView;

            }

            FrameLayout container = (FrameLayout) root.findViewById(R.id.container);

            ProgressBar buildProgress = (ProgressBar) root.findViewById(R.id.buildProgress);

            TextView progressValue = (TextView) root.findViewById(R.id.progressValue);
            TextView building = (TextView) root.findViewById(R.id.building);

            LinearLayout progressContainer = (LinearLayout) root.findViewById(R.id.progressContainer);

            imageView = (ImageView) root.findViewById(R.id.imageView);
            imageView.setImageResource(attackUnits.get(position).getImage());

            viewFlipper = (ViewFlipper) root.findViewById(R.id.viewFlipper);

            ((TextView) (root.findViewById(R.id.costValue))).setText(String.valueOf(attackUnits.get(position).getResourcesCost()));

            long blackCoinsCost = attackUnits.get(position).getBlackCoinsCost();
            ((TextView) (root.findViewById(R.id.blackCoinsCostValue))).setText(String.valueOf(blackCoinsCost));

            LinearLayout blackCoinsContainer = (LinearLayout) root.findViewById(R.id.blackCoinsContainer);

            if (blackCoinsCost == 0) {
                blackCoinsContainer.setVisibility(View.GONE);
            } else {
                blackCoinsContainer.setVisibility(View.VISIBLE);
            }

            String enabledMessage = ArmyManager.isAttackUnitEnabled(attackUnits.get(position));
            View enabledContainer = root.findViewById(R.id.enabledContainer);
            TextView disabledMessage = (TextView) root.findViewById(R.id.disabledMessage);

            // A result equal to TRUE hides the overlay; any other string is shown as the reason.
            if (enabledMessage.equals("TRUE")) {

                enabledContainer.setVisibility(View.INVISIBLE);
                disabledMessage.setVisibility(View.INVISIBLE);

            } else {

                enabledContainer.setVisibility(View.VISIBLE);
                disabledMessage.setVisibility(View.VISIBLE);
                disabledMessage.setText(enabledMessage);

            }

            // Build counters are keyed by unit name; the null check covers a counters map that is
            // null.
            if (CountersManager.buildCounters != null && CountersManager.buildCounters.containsKey(attackUnits.get(position).getName())) {

                AttackUnit unit = attackUnits.get(position);
                BuildCounter counter = CountersManager.buildCounters.get(attackUnits.get(position).getName());

                // The finish time is the start plus the build time. For example, start 1000, build
                // time 60000 and now 31000 give an elapsed 30000 out of a total 60000, both passed
                // to getPercentage.
                long unitFinishedMillis = counter.getUnit().getBuildTime() + counter.getStartTime();
                int percentage = MathUtils.getPercentage(System.currentTimeMillis() - counter.getStartTime(), unitFinishedMillis - counter.getStartTime());

                progressContainer.setVisibility(View.VISIBLE);
                // The remaining time simplifies to unitFinishedMillis minus now, so 61000 minus
                // 31000 gives 30000 ms in the example above; once now passes the finish time, the
                // value is negative.
                progressValue.setText(DateUtils.getCountDownString(unitFinishedMillis - counter.getStartTime() - (System.currentTimeMillis() - counter.getStartTime())));
                buildProgress.setProgress(percentage);
                building.setText("Building (" + counter.getBuildAmount() + ")");

                // A build is also completed at once when its counter is flagged to finish now, or
                // while TutorialManager.isFirstTime is set, whatever the percentage.
                if (percentage >= 100 || counter.isFinishNow() || TutorialManager.isFirstTime) {
                    finishBuilding(progressContainer, unit, counter);
                }

            } else {

                progressContainer.setVisibility(View.INVISIBLE);

            }

            // String.valueOf turns a null name into the text null rather than throwing.
            String unitName = String.valueOf(attackUnits.get(position).getName());
            ((TextView) (root.findViewById(R.id.name))).setText(unitName);

            TextView owned = (TextView) (root.findViewById(R.id.ownedValue));

            // These five units are displayed with a /1 suffix after the owned amount, so 1 owned
            // shows as 1/1; every other unit shows the bare amount.
            if (unitName.equals("Sabotage Soldier") || unitName.equals("Sonic Strike Vehicle") || unitName.equals("Stealth Tank") ||
                    unitName.equals("Nuclear Bomber") || unitName.equals("Amphibic Aircraft Carrier")) {
                owned.setText(String.valueOf(attackUnits.get(position).getAmount()) + "/1");
            } else {
                owned.setText(String.valueOf(attackUnits.get(position).getAmount()));
            }

            return root;
        } catch (Exception ex) {

        }

        return root;
    }

    /**
     * Runs from inside getView, so it executes while the list is being drawn. The health update is
     * called before the amount is raised, so ArmyManager receives the build amount while the unit
     * still holds its old amount. The army and the counters are each saved right after they
     * change, and the DirtyManager flags and parentCallBack.refresh come last.
     */
    private void finishBuilding(LinearLayout progressContainer, AttackUnit unit, BuildCounter buildCounter) {
        ArmyManager.applyHealthWithNewUnits(unit, buildCounter.getBuildAmount());
        unit.setAmount(unit.getAmount() + buildCounter.getBuildAmount());
        ArmyManager.saveArmyOnLocal(context);
        progressContainer.setVisibility(View.INVISIBLE);
        CountersManager.deleteBuildCounter(buildCounter);
        CountersManager.saveCountersOnLocal(context);
        // The log entry title is the build amount followed by the unit name, for example 3 Stealth
        // Tank.
        WarLogManager.addLog(new LogItem(buildCounter.getBuildAmount() + " " + buildCounter.getUnit().getName(),
                context.getResources().getString(R.string.attack_force_ready),
                System.currentTimeMillis(),
                unit.getImage()), context);
        DirtyManager.updateAttackForces = true;
        DirtyManager.updateHq = true;
        parentCallBack.refresh();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return attackUnits.size() == 0;
    }

    @Override
    public int getCount() {
        return attackUnits.size();
    }

    @Override
    public AttackUnit getItem(int position) {
        return attackUnits.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, matching hasStableIds returning false.
        return 0;
    }

    @Override
    public void onClick(View v) {

    }
}
