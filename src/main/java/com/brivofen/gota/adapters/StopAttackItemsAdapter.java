/*
 * Shows one row per unit category together with the stop-attack level mapped to it, and colors the
 * level text by severity. Positions map to categories through a key array taken from the map's
 * insertion order when the adapter is built. The level string is turned into a number, and
 * ArmyManager supplies the color for that number.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivofen.gota.R;
import com.brivofen.gota.callbacks.HQCallBack;
import com.brivofen.gota.callbacks.ParentCallBack;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.vo.server.Army;

import java.util.LinkedHashMap;

public class StopAttackItemsAdapter extends BaseAdapter implements View.OnClickListener {
    private View root = null;
    Context context;

    private HQCallBack hqCallBack;
    private ParentCallBack parentCallBack;
    private Army.UnitCategory[] stopAttackLevelsKeys;
    LinkedHashMap<Army.UnitCategory, String> stopAttackLevels;

    public StopAttackItemsAdapter(Context context, LinkedHashMap<Army.UnitCategory, String> stopAttackLevels) {
        this.context = context;
        this.stopAttackLevels = stopAttackLevels;
        // This array is fixed at construction, so position i refers to the i-th category as
        // ordered at that time.
        this.stopAttackLevelsKeys = stopAttackLevels.keySet().toArray(new Army.UnitCategory[stopAttackLevels.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                root = mInflater.inflate(
                        R.layout.stop_attack_item, parent, false);
            } else {
                root = convertView;
            }


            TextView typeValue = (TextView) root.findViewById(R.id.unitType);
            // The category is shown through its toString text.
            typeValue.setText(String.valueOf(stopAttackLevelsKeys[position]));

            TextView levelValue = (TextView) root.findViewById(R.id.levelValue);
            String levelString = stopAttackLevels.get(stopAttackLevelsKeys[position]);
            levelValue.setText(levelString);
            // Only the exact strings "HIGH" and "MEDIUM" are recognised, giving 100 and 50. Any
            // other value, including lowercase "high", falls to 10. A null level throws here, and
            // the catch returns the row with its text set but its color unchanged.
            int level = levelString.equals("HIGH") ? 100 : (levelString.equals("MEDIUM") ? 50 : 10);
            // ArmyManager returns the color as a string that is parsed here, so it must be a form
            // Color.parseColor accepts.
            levelValue.setTextColor(Color.parseColor(ArmyManager.getDefenceLevelColor(level)));
            return root;
        } catch (Exception ex) {
            return root;
        }
    }

    @Override
    public int getCount() {
        return stopAttackLevels.size();
    }

    @Override
    public Object getItem(int position) {
        return stopAttackLevels.get(stopAttackLevelsKeys[position]);
    }

    @Override
    public boolean isEmpty() {
        return stopAttackLevels.size() == 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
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
    public void onClick(View v) {

    }

}
