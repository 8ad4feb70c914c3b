/*
 * Lists the units an attack requires, one row per entry of a map from unit name to amount, showing
 * the amount and the unit name. Positions are matched to entries through a key array copied from
 * the map in insertion order at construction. Each row compares the required amount with what the
 * player's army holds, looked up through ArmyManager, and highlights any shortfall.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.gota.R;
import com.brivofen.gota.callbacks.HQCallBack;
import com.brivofen.gota.callbacks.ParentCallBack;
import com.brivofen.gota.storage.ArmyManager;

import java.util.LinkedHashMap;

public class RequiredItemsAdapter extends BaseAdapter implements View.OnClickListener {
    private View root = null;
    Context context;
    LinkedHashMap<String, Integer> requiredUnits;
    /**
     * Holds the keys in the map's insertion order as captured by the constructor. Position i in
     * getView and getItem refers to the i-th key.
     */
    private String[] requiredUnitsKeys;

    private ImageView requiredImageView;
    private HQCallBack hqCallBack;
    private ParentCallBack parentCallBack;

    public RequiredItemsAdapter(Context context, LinkedHashMap<String, Integer> requiredUnits) {
        this.context = context;
        this.requiredUnits = requiredUnits;
        this.requiredUnitsKeys = requiredUnits.keySet().toArray(new String[requiredUnits.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                root = mInflater.inflate(
                        R.layout.attack_required_item, parent, false);
            } else {
                root = convertView;
            }

            // The required count is read as an int and widened to long so it compares directly
            // with the army's amount below.
            long amount = requiredUnits.get(requiredUnitsKeys[position]).intValue();
            TextView amountValue = (TextView) root.findViewById(R.id.amountValue);
            amountValue.setText(String.valueOf(amount));

            TextView unitValue = (TextView) root.findViewById(R.id.unitValue);
            unitValue.setText(String.valueOf(requiredUnitsKeys[position]));

            // This is stored in a field, so it refers to the image of the most recently bound row.
            requiredImageView = (ImageView) root.findViewById(R.id.requiredImageView);

            // When the army holds enough units, the texts are plain and the marker is hidden. When
            // it holds too few, both texts are bolded and the marker is shown. Example: 5 required
            // against 3 held gives the bold, marked row, while 5 against 5 stays plain.
            if (ArmyManager.getAttackUnitByName(requiredUnitsKeys[position]).getAmount() >= amount) {
                amountValue.setTypeface(null, Typeface.NORMAL);
                unitValue.setTypeface(null, Typeface.NORMAL);
                requiredImageView.setVisibility(View.INVISIBLE);

            } else {
                amountValue.setTypeface(null, Typeface.BOLD);
                unitValue.setTypeface(null, Typeface.BOLD);
                requiredImageView.setVisibility(View.VISIBLE);

            }

            return root;
        } catch (Exception ex) {
            return root;
        }
    }

    @Override
    public int getCount() {
        return requiredUnits.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the required amount for that position's key, not the unit name.
        return requiredUnits.get(requiredUnitsKeys[position]);
    }

    @Override
    public boolean isEmpty() {
        return requiredUnits.size() == 0;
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
