/*
 * Integer percentage helpers and a bounded random number source.
 */
package com.brivofen.gota.utils;

import java.util.Random;

public class MathUtils {

    public static int getPercentage(long partialValue, long fullValue) {
        if ((partialValue == 0 || fullValue == 0)) {
            return 0;
        }
        // Rounds to the nearest whole percent, so 1 of 3 gives 33.3, returned as 33.
        return Math.round((float) (partialValue * 100) / fullValue);
    }

    public static int getValue(long percentage, long fullValue) {
        if ((percentage == 0 || fullValue == 0)) {
            return 0;
        }

        // Rounds up, so 15 percent of 7 is 1.05, returned as 2.
        return (int) Math.ceil(percentage / 100f * fullValue);
    }

    public static int getRandom(int min, int max) {
        // The result lies between min and max minus one. max must exceed min, or nextInt throws.
        int randomNum = new Random().nextInt((max - min)) + min;

        return randomNum;
    }

}
