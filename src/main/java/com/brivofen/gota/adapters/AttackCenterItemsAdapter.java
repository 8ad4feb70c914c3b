/*
 * Binds AttackDescriptor entries to rows of the attack_center_item_content layout for a list view.
 * getView reuses a recycled row or inflates a new one. It then fills in the image, title,
 * description and both costs, and hides each coin row whose cost is zero. The remaining overrides
 * report one view type, no stable ids and the list size.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.gota.R;
import com.brivofen.gota.vo.client.AttackDescriptor;

import java.util.List;

public class AttackCenterItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    List<AttackDescriptor> attacks;
    /**
     * Shared by every getView call; it holds the view of the most recent call and is what the
     * method returns.
     */
    private View root = null;
    ImageView imageView = null;
    Context context;

    public AttackCenterItemsAdapter(Context context, List<AttackDescriptor> attacks) {
        this.context = context;
        this.attacks = attacks;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            // A recycled row already has this layout because getViewTypeCount reports a single
            // type.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = vi.inflate(R.layout.attack_center_item_content, parent, false);

            } else {

                root = convertView;

            }

            imageView = (ImageView) root.findViewById(R.id.imageView);
            imageView.setImageResource(attacks.get(position).getImage());
            ((TextView) (root.findViewById(R.id.title))).setText(attacks.get(position).getTitle());
            ((TextView) (root.findViewById(R.id.descriptionValue))).setText(attacks.get(position).getDescription());
            ((TextView) (root.findViewById(R.id.costValue))).setText(String.valueOf(attacks.get(position).getResourcesCost()));

            LinearLayout goldCoinsContainer = (LinearLayout) root.findViewById(R.id.goldCoinsContainer);

            // Each branch sets visibility explicitly, so a recycled row that hid its gold row for
            // a free attack shows it again for a paid one.
            if (attacks.get(position).getResourcesCost() == 0) {
                goldCoinsContainer.setVisibility(View.GONE);
            } else {
                goldCoinsContainer.setVisibility(View.VISIBLE);
            }

            long blackCoinsCost = attacks.get(position).getBlackCoinsCost();
            ((TextView) (root.findViewById(R.id.blackCoinsCostValue))).setText(String.valueOf(blackCoinsCost));

            LinearLayout blackCoinsContainer = (LinearLayout) root.findViewById(R.id.blackCoinsContainer);

            if (blackCoinsCost == 0) {
                blackCoinsContainer.setVisibility(View.GONE);
            } else {
                blackCoinsContainer.setVisibility(View.VISIBLE);
            }

            return root;
        } catch (Exception ex) {

        }

        // Reached only when binding threw; root is returned as the try block left it, which may be
        // a partly filled row, the previous call's view, or null if the very first call failed
        // before inflation.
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
        return attacks.size() == 0;
    }

    @Override
    public int getCount() {
        return attacks.size();
    }

    @Override
    public AttackDescriptor getItem(int position) {
        return attacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, in line with hasStableIds returning false.
        return 0;
    }

    @Override
    public void onClick(View v) {

    }
}
