/*
 * Fills a list view with one row per ArmyItem from a rankings list. Each row shows the rank, the
 * worth with the level, a rank image loaded through Glide, a country flag and the name. Rows are
 * styled against shared static state: ArmyManager.army marks the player's own row, and the first
 * entry of OnTargetManager.armyItems marks the current target. Rows are recycled through
 * convertView, so each branch sets the typeface, background and text that an earlier row may have
 * set.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivofen.gota.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.List;

public class RanksItemAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {
    /**
     * Holds the row view from the most recent getView call. The catch block returns it, so after a
     * failure the caller gets whatever view was last inflated or recycled.
     */
    private View root = null;
    Context context;
    List<ArmyItem> armyItems;

    public RanksItemAdapter(Context context, List<ArmyItem> armyItems) {
        this.context = context;
        this.armyItems = armyItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                root = mInflater.inflate(
                        R.layout.enemy_item_content, parent, false);
            } else {
                root = convertView;
            }

            TextView rankValue = (TextView) root.findViewById(R.id.rankValue);
            // Rank 12 becomes "#12". Below, a worth of 900 at level 4 becomes "900(L4)".
            rankValue.setText("#" + armyItems.get(position).getRank());

            TextView worthValue = (TextView) root.findViewById(R.id.worthValue);
            worthValue.setText(armyItems.get(position).getWorth() + "(L" + armyItems.get(position).getLevel() + ")");

            TableLayout layout = (TableLayout) root.findViewById(R.id.container);

            ImageView rankImage = (ImageView) root.findViewById(R.id.rankImage);

            // The aggressive rank is narrowed to int before ArmyManager picks the image that Glide
            // loads into the row.
            Glide.with(context).load(ArmyManager.getImageForArmyRank((int) armyItems.get(position).getAggressiveRank())).into(rankImage);
            ImageView countryImage = (ImageView) root.findViewById(R.id.countryImage);
            CountryDescriptor countryDescriptor = CountriesManager.getCountryByISO(armyItems.get(position).getCountryCode());
            // An unknown country code clears the flag, so a recycled row does not keep the
            // previous row's flag.
            if (countryDescriptor != null) {
                countryImage.setImageResource(countryDescriptor.getFlag());
            } else {
                countryImage.setImageDrawable(null);
            }

            TextView nameValue = (TextView) root.findViewById(R.id.nameValue);


            ImageView ivArrow = (ImageView) root.findViewById(R.id.ivArrow);


            // The arrow is hidden only on the player's own row and shown on every other row. The
            // null check keeps an army with no id from matching any row.
            if (ArmyManager.army.getId() != null && ArmyManager.army.getId().equals(armyItems.get(position).getId())
                    ) {

                ivArrow.setVisibility(View.INVISIBLE);

            } else {
                ivArrow.setVisibility(View.VISIBLE);
            }

            // The player's own row comes before the target check. It is bolded, gets the own-row
            // background and has " (you)" added to the name, and the target lookup is skipped.
            if (armyItems.get(position).getId().equals(ArmyManager.army.getId())) {
                nameValue.setTypeface(null, Typeface.BOLD);
                rankValue.setTypeface(null, Typeface.BOLD);

                layout.setBackgroundColor(Color.parseColor("#4a2bfd12"));
                nameValue.setText(armyItems.get(position).getName() + " (you)");

            } else {
                // Other rows are first reset to normal style and the plain name. A recycled row
                // that was the own row or the target row therefore loses that styling even when no
                // target is set.
                nameValue.setTypeface(null, Typeface.NORMAL);
                rankValue.setTypeface(null, Typeface.NORMAL);
                layout.setBackgroundColor(Color.parseColor("#88e7e7e8"));
                nameValue.setText(armyItems.get(position).getName());
                String currentTargetId = null;
                // The current target is the first entry of OnTargetManager.armyItems. A null or
                // empty list means there is no target, so the reset style above stays.
                if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0) {
                    currentTargetId = OnTargetManager.armyItems.get(0).getId();
                }

                if (currentTargetId != null) {
                    // Example: if the target list starts with id "a7" and this row's id is "a7",
                    // the row turns bold, gets the target background and has " (target)" added.
                    // Otherwise it gets the same plain styling already applied above.
                    if (armyItems.get(position).getId().equals(currentTargetId)) {


                        nameValue.setTypeface(null, Typeface.BOLD);
                        rankValue.setTypeface(null, Typeface.BOLD);

                        layout.setBackgroundColor(Color.parseColor("#15ff0007"));
                        nameValue.setText(armyItems.get(position).getName() + " (target)");
                    } else {
                        nameValue.setTypeface(null, Typeface.NORMAL);
                        rankValue.setTypeface(null, Typeface.NORMAL);
                        layout.setBackgroundColor(Color.parseColor("#88e7e7e8"));
                        nameValue.setText(armyItems.get(position).getName());
                    }
                }
            }
            return root;
        } catch (Exception ex) {
            return root;
        }
    }

    @Override
    public int getCount() {
        return armyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return armyItems.get(position);
    }

    @Override
    public boolean isEmpty() {
        return armyItems.size() == 0;
    }

    /**
     * Every position reports id 0 and hasStableIds returns false, so callers cannot tell rows
     * apart by id.
     */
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
