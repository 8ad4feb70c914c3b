/*
 * Binds a list of war log entries to rows that show an image resource, a title, a message and a
 * formatted time. Entries that carry an attacker id get a visible arrow and a background chosen by
 * whether the attack succeeded. Entries without one hide the arrow and use a white background.
 * Views are recycled through convertView, so both branches set every property they touch.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.gota.R;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.client.LogItem;

import java.util.List;

public class WarLogItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {
    private View root = null;
    Context context;
    /**
     * Holds the image view of the most recently bound row and is shared across getView calls.
     */
    ImageView imageView;
    List<LogItem> logItems;


    public WarLogItemsAdapter(Context context, List<LogItem> logItems) {
        this.context = context;
        this.logItems = logItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                root = mInflater.inflate(
                        R.layout.war_log_item_content, parent, false);
            } else {
                root = convertView;
            }
            imageView = (ImageView) root.findViewById(R.id.imageView);
            // The value from getImage is used as a drawable resource id.
            imageView.setImageResource(logItems.get(position).getImage());

            TextView title = (TextView) root.findViewById(R.id.title);
            title.setText(logItems.get(position).getTitle());

            TextView message = (TextView) root.findViewById(R.id.message);
            message.setText(logItems.get(position).getMessage());

            TextView time = (TextView) root.findViewById(R.id.time);
            // The raw time value is passed to DateUtils.getMessageDate, and the text it returns is
            // shown as is.
            time.setText(DateUtils.getMessageDate(logItems.get(position).getTime()));

            FrameLayout layout = (FrameLayout) root.findViewById(R.id.container);

            ImageView ivArrow = (ImageView) root.findViewById(R.id.ivArrow);

            // A non-null attacker id is what marks an entry as an attack. The success flag is read
            // only in that case.
            if (logItems.get(position).getAttackerId() != null

                    ) {

                ivArrow.setVisibility(View.VISIBLE);

                if (logItems.get(position).getIsAttackSuccess()) {

                    layout.setBackgroundColor(Color.parseColor("#15ff0007"));
                } else {
                    layout.setBackgroundColor(Color.parseColor("#182bfd12"));
                }


            } else {
                // The arrow is set to GONE rather than INVISIBLE, so it takes no space on
                // non-attack rows.
                ivArrow.setVisibility(View.GONE);
                layout.setBackgroundColor(Color.WHITE);
            }


            return root;
        } catch (Exception ex) {
            // Any exception while binding, such as an out-of-range position, returns root as it
            // stands, which may be only partly filled.
            return root;
        }
    }

    @Override
    public int getCount() {
        return logItems.size();
    }

    @Override
    public LogItem getItem(int position) {
        return logItems.get(position);
    }

    @Override
    public boolean isEmpty() {
        return logItems.size() == 0;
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
