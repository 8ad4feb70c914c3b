/*
 * Binds ClanItem entries to rows of the clan_item_content layout. Each row shows the rank, the
 * member count out of 10, the worth and a country flag loaded with Glide. An arrow and a highlight
 * depend on the player's clan in ArmyManager.army, and the player's own clan is recognised by
 * comparing clan ids. Any exception while binding is swallowed, so the row is returned as far as
 * binding got.
 */
package com.brivofen.gota.adapters;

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
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ClanItem;

import java.util.List;

public class ClanItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    List<ClanItem> clanItems;
    /**
     * Shared across getView calls; it is what each call returns.
     */
    private View root = null;
    Context context;

    public ClanItemsAdapter(Context context, List<ClanItem> clanItems) {
        this.context = context;
        this.clanItems = clanItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = vi.inflate(R.layout.clan_item_content, parent, false);

            } else {

                root = convertView;

            }

            ((TextView) (root.findViewById(R.id.clanValue))).setText("#" + clanItems.get(position).getRank());
            ((TextView) (root.findViewById(R.id.membersSizeValue))).setText(String.valueOf(clanItems.get(position).getMembersCount() + "/10"));

            TableLayout container = (TableLayout) root.findViewById(R.id.container);
            ImageView clanImage = (ImageView) root.findViewById(R.id.clanImage);
            // The clan's symbol code is looked up as an ISO country code; when no country matches,
            // no image is loaded and clanImage is left as it was.
            CountryDescriptor countryDescriptor = CountriesManager.getCountryByISO(clanItems.get(position).getSymbolCode());

            if (countryDescriptor != null) {
                Glide.with(context).load(countryDescriptor.getFlag()).into(clanImage);
            }

            TextView nameValue = (TextView) (root.findViewById(R.id.nameValue));
            // The name set here is replaced below by one of the two highlight branches, and the
            // own-clan branch adds a suffix.
            nameValue.setText(clanItems.get(position).getName());

            ((TextView) (root.findViewById(R.id.worthValue))).setText(String.valueOf(clanItems.get(position).getWorth()));

            ImageView ivArrow = (ImageView) root.findViewById(R.id.ivArrow);
            // The arrow shows on clans below their 10-member capacity when the player has no clan, and on
            // the player's own clan. It is hidden otherwise.
            if (ArmyManager.army.getClanId() == null && clanItems.get(position).getMembersCount() < 10) {
                ivArrow.setVisibility(View.VISIBLE);
            } else if (ArmyManager.army.getClanId() != null && clanItems.get(position).getId().equals(ArmyManager.army.getClanId())) {
                ivArrow.setVisibility(View.VISIBLE);
            } else {
                ivArrow.setVisibility(View.INVISIBLE);
            }

            // Both branches set the typeface, background and text, so a recycled row that was
            // highlighted as the player's clan is reset for another clan.
            if (ArmyManager.army.getClanId() != null && clanItems.get(position).getId().equals(ArmyManager.army.getClanId())) {
                nameValue.setTypeface(null, Typeface.BOLD);
                container.setBackgroundColor(Color.parseColor("#4a2bfd12"));
                nameValue.setText(clanItems.get(position).getName() + " (your clan)");
            } else {
                nameValue.setTypeface(null, Typeface.NORMAL);
                container.setBackgroundColor(Color.parseColor("#88e7e7e8"));
                nameValue.setText(clanItems.get(position).getName());
            }

            return root;
        } catch (Exception ex) {

        }

        // Reached only after an exception; root then holds whatever the try block or an earlier
        // call left in it.
        return root;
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
        return clanItems.size() == 0;
    }

    @Override
    public int getCount() {
        return clanItems.size();
    }

    @Override
    public Object getItem(int position) {
        return clanItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public void onClick(View v) {

    }
}
