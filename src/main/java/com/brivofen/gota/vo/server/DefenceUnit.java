/*
 * Extends Unit with a defending unit's defence power, category, a long power value, hit power and
 * hit range. The three-argument constructor sets only name, defence power and category. The longer
 * constructor also fills Unit's image, build time and resource cost, plus the power and hit stats.
 */
package com.brivofen.gota.vo.server;

import com.brivofen.gota.vo.server.Army.UnitCategory;

public class DefenceUnit extends Unit {
    private int defencePower;
    private UnitCategory unitCategory;
    /**
     * A long value kept separately from defencePower. The three-argument constructor leaves it at
     * 0.
     */
    private long power;
    private int hitPower;
    private int hitRange;

    public DefenceUnit() {

    }

    public DefenceUnit(String name, int defencePower, UnitCategory unitCategory) {
        setName(name);
        this.defencePower = defencePower;
        this.unitCategory = unitCategory;
    }

    public int getDefencePower() {
        return defencePower;
    }

    public void setDefencePower(int defencePower) {
        this.defencePower = defencePower;
    }

    public UnitCategory getUnitCategory() {
        return unitCategory;
    }

    public void setUnitCategory(UnitCategory unitCategory) {
        this.unitCategory = unitCategory;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public int getHitPower() {
        return hitPower;
    }

    public void setHitPower(int hitPower) {
        this.hitPower = hitPower;
    }

    public int getHitRange() {
        return hitRange;
    }

    public void setHitRange(int hitRange) {
        this.hitRange = hitRange;
    }

    /**
     * Never sets blackCoinsCost or availableAtLevel, so both keep 0 from Unit. Nothing here
     * rejects a null category.
     */
    public DefenceUnit(String name, int defencePower, UnitCategory unitCategory, long resourcesCost, long buildTime, int image, long power, int hitPower, int extra, int hitRange) {
        this.unitCategory = unitCategory;
        this.defencePower = defencePower;
        setImage(image);
        setName(name);
        setBuildTime(buildTime);
        setResourcesCost(resourcesCost);
        this.power = power;
        setHitPower(hitPower);
        setHitRange(hitRange);
    }

}
