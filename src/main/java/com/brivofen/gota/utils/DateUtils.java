/*
 * Formats millisecond values as text: message timestamps whose pattern depends on their age,
 * elapsed durations as hours, minutes and seconds, and countdowns as minutes and seconds.
 * Formatting failures return an empty string.
 */
package com.brivofen.gota.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    public static String getMessageDate(long milis) {
        try {
            // Whole days ago, truncated toward zero. A message 30 hours old gives 1 and uses "d
            // MMM". Five hours ago, or any future time, gives 0 or less and uses "HH:mm".
            int days = (int) ((milis - new Date().getTime()) / (24 * 60 * 60 * 1000)) * -1;

            SimpleDateFormat df = null;
            if (days <= 0) {
                df = new SimpleDateFormat("HH:mm");
            } else if (days > 0 && days <= 7) {
                df = new SimpleDateFormat("d MMM");
            } else if (days > 7) {
                df = new SimpleDateFormat("d MMM yyyy");
            }

            String result = df.format(milis);

            return result;
        } catch (Exception e) {

        }
        return "";
    }

    public static String getBuildTimeString(long millis) {
        String time = "";
        // For example, 3725000 ms splits into 1 hour, 2 minutes and 5 seconds, giving "1H:2M:5S".
        // Zero parts are skipped, so 3600000 ms gives "1H" and anything under a second gives "".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        if (hours > 0) {
            time += hours + "H";
        }
        if (minutes > 0) {
            time += ((time.length() > 0) ? ":" : "") + minutes + "M";
        }
        if (seconds > 0) {
            time += ((time.length() > 0) ? ":" : "") + seconds + "S";
        }

        while (time.endsWith(":")) {
            time = time.substring(0, time.length() - 1);
        }

        return time;
    }

    public static String getCountDownString(long milis) {
        try {

            SimpleDateFormat df = new SimpleDateFormat("mm:ss");

            // The value is formatted as a point in time, so only its minutes and seconds fields
            // appear and durations of an hour or more lose the hours.
            String result = df.format(milis);

            return result;
        } catch (Exception e) {

        }
        return "";
    }


}
