// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map.model;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A drawable placed on the map: its pivot point sits on its position (map pixels). The public
 * fields hold the game's state for the object.
 */
public class MapObject {

    public com.brivofen.gota.vo.server.MapItem mapItem;
    public com.brivofen.gota.action.engine.popup.AnimationPopup animationPopup;
    public com.brivofen.gota.action.engine.BoardCell boardCell;
    public boolean isDestroyed;
    public boolean isActive = true;
    public boolean reachedTarget;
    public String direction;
    public int directionRotation;
    public Point targetLocation;
    public int steps;
    public String status;
    public String attackParent;
    public String label;

    /** The widget of the layer that holds this object, redrawn when the object changes. */
    View owner;
    private final Object id;
    private Drawable drawable;
    private final Point position;
    private final Point pivot;
    private final String type;

    /** touchable and scalable do not matter here: objects fire no touch events and the scale stays 1. */
    public MapObject(Object id, Drawable drawable, Point position, Point pivot, boolean touchable, boolean scalable, String label, String type) {
        this.id = id;
        this.drawable = drawable;
        this.position = new Point(position);
        this.pivot = pivot;
        this.label = label;
        this.type = type;
    }

    public Object getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        redraw();
    }

    public Point getPosition() {
        return position;
    }

    public Point getPivot() {
        return pivot;
    }

    public int getX() {
        return position.x;
    }

    public int getY() {
        return position.y;
    }

    public void moveTo(int x, int y) {
        position.set(x, y);
        redraw();
    }

    private void redraw() {
        if (owner != null)
            owner.invalidate();
    }
}
