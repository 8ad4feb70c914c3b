/*
 * Adapts a list of messages to rows, filling the sender and receiver, the text and the formatted
 * time into recycled or newly inflated views.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivofen.gota.R;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.server.Message;

import java.util.List;

/**
 * Message rows: who wrote to whom, the text and when.
 */
public class MessagesAdapter extends BaseAdapter {
    /**
     * Shared across calls and holds the row of the latest getView, which is also what the catch
     * returns.
     */
    private View root = null;
    Context context;
    List<Message> messages;

    public MessagesAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // A recycled row is reused as it is; only a missing row is inflated from
            // message_item_content.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                root = mInflater.inflate(
                        R.layout.message_item_content, parent, false);
            } else {
                root = convertView;
            }

            Message message = messages.get(position);
            TextView title = (TextView) root.findViewById(R.id.title);
            title.setText(message.getFrom() + " > " + message.getTo());

            TextView text = (TextView) root.findViewById(R.id.message);
            text.setText(message.getText());

            TextView time = (TextView) root.findViewById(R.id.time);
            // The time is turned into display text by DateUtils.getMessageDate.
            time.setText(DateUtils.getMessageDate(message.getTime()));

            return root;
        } catch (Exception ex) {
            // If filling the row throws, the row as far as it was filled is returned rather than
            // failing the list.
            return root;
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }
}
