/*
 * Describes one place that can be explored: the unit type and count it requires, the cost, the
 * success chance, the gold and black coin prizes, a position and two result texts. Fields are only
 * stored and returned. Nothing here draws a result or links cost, chance and prize, so those rules
 * live with the callers.
 */
package com.brivofen.gota.vo.client;

import android.graphics.Point;

public class ExploreLocation {
    private String name;
    /**
     * This count goes with requiresUnitType, and nothing checks that the type name is known.
     */
    private int requiresAmount;
    private String requiresUnitType;
    private int exploreCost;
    /**
     * Stored as a whole-number percentage. Nothing here limits it to the range 0 through 100.
     */
    private int successPercentage;
    private int prizeGold;
    private int prizeBlackCoins;
    /**
     * android.graphics.Point is mutable, and both the constructor and setLocation keep the
     * caller's instance, so moving that Point elsewhere also moves this location.
     */
    private Point location;
    /**
     * Holds the success text, while onFailure holds the failure text; this class never chooses
     * between them.
     */
    private String onSuccess;
    private String onFailure;

    public ExploreLocation(String name, int requiresAmount, String requiresUnitType, int exploreCost, int successPercentage, int prizeGold, int prizeBlackCoins, Point location, String onSuccess, String onFailure) {
        this.name = name;
        this.requiresAmount = requiresAmount;
        this.requiresUnitType = requiresUnitType;
        this.exploreCost = exploreCost;
        this.successPercentage = successPercentage;
        this.prizeGold = prizeGold;
        this.prizeBlackCoins = prizeBlackCoins;
        this.location = location;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRequiresAmount() {
        return requiresAmount;
    }

    public void setRequiresAmount(int requiresAmount) {
        this.requiresAmount = requiresAmount;
    }

    public String getRequiresUnitType() {
        return requiresUnitType;
    }

    public void setRequiresUnitType(String requiresUnitType) {
        this.requiresUnitType = requiresUnitType;
    }

    public int getExploreCost() {
        return exploreCost;
    }

    public void setExploreCost(int exploreCost) {
        this.exploreCost = exploreCost;
    }

    public int getSuccessPercentage() {
        return successPercentage;
    }

    public void setSuccessPercentage(int successPercentage) {
        this.successPercentage = successPercentage;
    }

    public int getPrizeGold() {
        return prizeGold;
    }

    public void setPrizeGold(int prizeGold) {
        this.prizeGold = prizeGold;
    }

    public int getPrizeBlackCoins() {
        return prizeBlackCoins;
    }

    public void setPrizeBlackCoins(int prizeBlackCoins) {
        this.prizeBlackCoins = prizeBlackCoins;
    }

    public String getOnSuccess() {
        return onSuccess;
    }

    public void setOnSuccess(String onSuccess) {
        this.onSuccess = onSuccess;
    }

    public String getOnFailure() {
        return onFailure;
    }

    public void setOnFailure(String onFailure) {
        this.onFailure = onFailure;
    }

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }
}
