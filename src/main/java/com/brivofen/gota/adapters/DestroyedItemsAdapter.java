package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.gota.R;
import com.brivofen.gota.utils.ImageUtils;

import java.util.Map;

/**
 * Rows of destroyed units: image, name and how many.
 */
public class DestroyedItemsAdapter extends BaseAdapter implements View.OnClickListener {
    private View root = null;
    Context context;
    Map<String, Long> destroyedUnits;
    private String[] destroyedUnitsKeys;

    public DestroyedItemsAdapter(Context context, Map<String, Long> destroyedUnits) {
        this.context = context;
        this.destroyedUnits = destroyedUnits;
        this.destroyedUnitsKeys = destroyedUnits.keySet().toArray(new String[destroyedUnits.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                root = mInflater.inflate(
                        R.layout.destroyed_item_content, parent, false);
            } else {
                root = convertView;
            }

            ImageView imageView = (ImageView) root.findViewById(R.id.imageView);
            imageView.setImageResource(ImageUtils.getImageByName(destroyedUnitsKeys[position]));

            TextView unitValue = (TextView) root.findViewById(R.id.unitValue);
            unitValue.setText(destroyedUnitsKeys[position]);

            TextView amountValue = (TextView) root.findViewById(R.id.amountValue);
            amountValue.setText(String.valueOf(destroyedUnits.get(destroyedUnitsKeys[position])));

            return root;
        } catch (Exception ex) {
            return root;
        }
    }

    @Override
    public int getCount() {
        return destroyedUnitsKeys.length;
    }

    @Override
    public Object getItem(int position) {
        return destroyedUnits.get(destroyedUnitsKeys[position]);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }

}
