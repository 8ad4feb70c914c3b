// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map.utils;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class PivotFactory {

    public enum PivotPosition {
        PIVOT_CENTER
    }

    /** The pivot is the point of the drawable that sits on the object's position: its centre. */
    public static Point createPivotPoint(Drawable drawable, PivotPosition position) {
        return new Point(drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
    }
}
