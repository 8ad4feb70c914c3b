// Stand-in for the map widget library (com.ls.widgets.map): a View that draws layers of map objects.
package com.ls.widgets.map.events;

/** A tap, in map pixels: (screen + scroll) / scale. */
public class MapTouchedEvent {

    private final int mapX, mapY;

    public MapTouchedEvent(int mapX, int mapY) {
        this.mapX = mapX;
        this.mapY = mapY;
    }

    public int getMapX() {
        return mapX;
    }

    public int getMapY() {
        return mapY;
    }
}
