// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map.events;

/** How far the map content moved on screen in one scroll step (old scroll - new scroll), in pixels. */
public class MapScrolledEvent {

    private final int dx, dy;

    public MapScrolledEvent(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    public int getDX() {
        return dx;
    }

    public int getDY() {
        return dy;
    }
}
