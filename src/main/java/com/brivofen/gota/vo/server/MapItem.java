package com.brivofen.gota.vo.server;

/**
 * One building of a base: its unit name, board location, type ("PRODUCTION", "DEFENCE" or
 * MissionsManager.FRIENDLY) and whether it is destroyed.
 */
public class MapItem {
    private String name;
    private Point location;
    private String type;
    private boolean isDestroyed;

    public MapItem() {

    }

    public MapItem(String name, Point location, String type, boolean isDestroyed) {
        this.name = name;
        this.location = location;
        this.type = type;
        this.isDestroyed = isDestroyed;
    }

    public String getName() {
        return name;
    }

    public Point getLocation() {
        return location;
    }

    public String getType() {
        return type;
    }

    public boolean getIsDestroyed() {
        return isDestroyed;
    }
}
