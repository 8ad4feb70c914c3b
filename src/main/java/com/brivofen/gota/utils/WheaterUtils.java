/*
 * Picks a random weather visibility level, maps a level name to a display string, and decides at
 * random whether a cloud should appear, with better odds for worse visibility. Levels are passed
 * around as the enum constant names, so the string given to the lookup methods must match CLEAR,
 * FAIR or LOW exactly and must not be null.
 */
package com.brivofen.gota.utils;

import android.app.Activity;

import com.brivofen.gota.R;

public class WheaterUtils {

    public static final int CLEAR_CLOUD_PRECENTAGE = 15;
    public static final int FAIR_CLOUD_PRECENTAGE = 30;
    public static final int LOW_CLOUDS_PRECENTAGE = 50;

    public enum WHEATER_VISIBILITY_TYPE {
        CLEAR, FAIR, LOW
    }

    public static final int LOW_RANGE = 50;
    public static final int HIGH_RANGE = 85;

    public static String getRandomWheater() {
        String type = "";
        // getRandom(1, 100) yields 1 to 99, so 50 values give CLEAR, 35 give FAIR and 14 give LOW.
        int value = MathUtils.getRandom(1, 100);
        if (value <= LOW_RANGE) {
            type = WHEATER_VISIBILITY_TYPE.CLEAR.toString();
        }
        if (value > LOW_RANGE && value <= HIGH_RANGE) {
            type = WHEATER_VISIBILITY_TYPE.FAIR.toString();
        }
        if (value > HIGH_RANGE) {
            type = WHEATER_VISIBILITY_TYPE.LOW.toString();
        }

        if (type.length() == 0) {
            type = WHEATER_VISIBILITY_TYPE.CLEAR.toString();
        }

        return type;
    }

    public static String getWheaterVisibiltyText(Activity act, String wheater) {
        // Any string other than the three level names falls back to the clear visibility text.
        String text = act.getString(R.string.clear_visibility);
        if (wheater.equals(WHEATER_VISIBILITY_TYPE.CLEAR.toString())) {
            text = act.getString(R.string.clear_visibility);
        } else if (wheater.equals(WHEATER_VISIBILITY_TYPE.FAIR.toString())) {
            text = act.getString(R.string.fail_visibility);
        } else if (wheater.equals(WHEATER_VISIBILITY_TYPE.LOW.toString())) {
            text = act.getString(R.string.low_visibility);
        }

        return text;

    }

    public static boolean shouldShowCloud(String wheater) {
        boolean shouldShow = false;
        // Draws run from 1 to 99, so CLEAR shows a cloud on 14 of 99 draws, FAIR on 29 and LOW on
        // 49. Unknown names never show one.
        if (wheater.equals(WHEATER_VISIBILITY_TYPE.CLEAR.toString())) {
            shouldShow = (MathUtils.getRandom(1, 100) < CLEAR_CLOUD_PRECENTAGE) ? true : false;
        } else if (wheater.equals(WHEATER_VISIBILITY_TYPE.FAIR.toString())) {
            shouldShow = (MathUtils.getRandom(1, 100) < FAIR_CLOUD_PRECENTAGE) ? true : false;
        } else if (wheater.equals(WHEATER_VISIBILITY_TYPE.LOW.toString())) {
            shouldShow = (MathUtils.getRandom(1, 100) < LOW_CLOUDS_PRECENTAGE) ? true : false;
        }
        return shouldShow;
    }

}
