/*
 * Holds a build in progress. Every field except finishNow is set only by the four-argument
 * constructor and can then only be read. finishNow starts false and is the one field with a
 * setter. The no-argument constructor leaves unit and type null and the numbers at zero.
 */
package com.brivofen.gota.vo.client;

import com.brivofen.gota.vo.server.Unit;

/**
 * A build in progress: buildAmount units of unit started at startTime (epoch milliseconds). type
 * is "PRODUCTION", "DEFENCE" or "ATTACK".
 */
public class BuildCounter {
    private Unit unit;
    private long startTime;
    private int buildAmount;
    private String type;
    private boolean finishNow;

    public BuildCounter() {

    }

    public BuildCounter(Unit unit, long startTime, int buildAmount, String type) {
        this.unit = unit;
        this.startTime = startTime;
        this.buildAmount = buildAmount;
        this.type = type;
    }

    public Unit getUnit() {
        return unit;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getBuildAmount() {
        return buildAmount;
    }

    public String getType() {
        return type;
    }

    public boolean isFinishNow() {
        return finishNow;
    }

    public void setFinishNow(boolean finishNow) {
        this.finishNow = finishNow;
    }
}
