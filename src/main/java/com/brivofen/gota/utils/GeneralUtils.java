/*
 * Shows the difference between two counts in a TextView as a signed, bold, parenthesised label,
 * coloured to say whether the change is good or bad. The view is hidden when nothing changed.
 */
package com.brivofen.gota.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class GeneralUtils {

    public static void updateChange(long newValue, long oldValue, TextView text, Boolean inverted, Boolean white) {
        long change = newValue - oldValue;
        text.setVisibility(View.VISIBLE);
        text.setTypeface(null, Typeface.BOLD);
        if (change == 0) {
            text.setVisibility(View.GONE);
        } else {
            // When white is set, the text is white whatever the sign. Otherwise the colour follows
            // the sign: new 5 and old 8 give "(-3)", green when inverted and red when not.
            if (white) {
                if (change > 0) {
                    text.setText("(+" + String.valueOf(change) + ")");
                } else {
                    // Negative values already carry their minus sign from String.valueOf, so only
                    // positive ones get an explicit plus.
                    text.setText("(" + String.valueOf(change) + ")");
                }
                text.setTextColor(Color.WHITE);
            } else {
                if (change > 0) {
                    text.setText("(+" + String.valueOf(change) + ")");
                } else {
                    text.setText("(" + String.valueOf(change) + ")");
                }
                //inverted means losing stuff is positive so its green
                if (inverted) {
                    if (change < 0) {
                        text.setTextColor(Color.rgb(42, 226, 17));
                    } else if (change > 0) {
                        text.setTextColor(Color.RED);
                    }
                } else {
                    if (change > 0) {
                        text.setTextColor(Color.rgb(42, 226, 17));
                    } else if (change < 0) {
                        text.setTextColor(Color.RED);
                    }
                }
            }
        }
    }
}
