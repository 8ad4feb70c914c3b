/*
 * Base class for the three unit kinds, holding the name, build time, resource and black coin
 * costs, image and unlock level, each with its own setter.
 */
package com.brivofen.gota.vo.server;

import com.brivofen.gota.utils.ImageUtils;

public class Unit {

    private String name;
    private long buildTime;
    private long resourcesCost;
    private int image;
    private long blackCoinsCost;
    private int availableAtLevel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getBuildTime() {
        return buildTime;
    }

    public long getResourcesCost() {
        return resourcesCost;
    }

    public void setResourcesCost(long resourcesCost) {
        this.resourcesCost = resourcesCost;
    }

    public long getBlackCoinsCost() {
        return blackCoinsCost;
    }

    public void setBlackCoinsCost(long blackCoinsCost) {
        this.blackCoinsCost = blackCoinsCost;
    }

    public int getImage() {
        // The result comes from ImageUtils.getImageByName on the current name rather than from the
        // field that setImage writes, so renaming a unit changes the image it reports.
        return ImageUtils.getImageByName(getName());
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setBuildTime(long buildTime) {
        this.buildTime = buildTime;
    }

    public int getAvailableAtLevel() {
        return availableAtLevel;
    }

    public void setAvailableAtLevel(int availableAtLevel) {
        this.availableAtLevel = availableAtLevel;
    }
}
