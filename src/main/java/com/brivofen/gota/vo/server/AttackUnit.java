/*
 * Extends Unit with the combat fields of an attacking unit: power, category, amount, health, ammo,
 * fuel, hit power and hit range, plus a flag that blocks building more. The two value constructors
 * fill different subsets of these fields. selectiveClone makes a light copy that carries only the
 * name and amount.
 */
package com.brivofen.gota.vo.server;

import com.brivofen.gota.vo.server.Army.UnitCategory;

public class AttackUnit extends Unit {
    private int attackPower;
    private UnitCategory unitCategory;
    /**
     * Every constructor starts with amount at 0 and health at 100, because field initialisers run
     * before any constructor body.
     */
    private int amount = 0;
    private int health = 100;
    private int ammo;
    private int fuel;
    private int hitPower;
    private int hitRange;
    private boolean unitsBuildDisabled = false;

    public AttackUnit() {

    }

    /**
     * Sets name, amount, attack power and category only. Ammo, fuel, the hit stats and all of
     * Unit's cost and level fields stay 0.
     */
    public AttackUnit(String name, int attackPower, UnitCategory unitCategory, int amount) {
        setName(name);
        setAmount(amount);
        this.attackPower = attackPower;
        this.unitCategory = unitCategory;
    }

    /**
     * Fills Unit's name, image, build time, costs and level through the inherited setters, and the
     * combat stats through this class's setters. Health keeps its initial 100 and
     * unitsBuildDisabled keeps false.
     */
    public AttackUnit(String name, int attackPower, UnitCategory unitCategory, int amount, long resourcesCost, long buildTime, int image, long blackCoinsCost, int availableAtLevel, int ammo, int fuel, int hitPower, int extra, int hitRange) {
        setName(name);
        this.attackPower = attackPower;
        this.unitCategory = unitCategory;
        setImage(image);
        setAmount(amount);
        setBuildTime(buildTime);
        setResourcesCost(resourcesCost);
        setBlackCoinsCost(blackCoinsCost);
        setAvailableAtLevel(availableAtLevel);
        setAmmo(ammo);
        setFuel(fuel);
        setHitPower(hitPower);
        setHitRange(hitRange);
    }

    public int getAttackPower() {
        return attackPower;
    }

    public void setAttackPower(int attackPower) {
        this.attackPower = attackPower;
    }

    public UnitCategory getUnitCategory() {
        return unitCategory;
    }

    public void setUnitCategory(UnitCategory unitCategory) {
        this.unitCategory = unitCategory;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getAmmo() {
        return ammo;
    }

    public void setAmmo(int ammo) {
        this.ammo = ammo;
    }

    public int getFuel() {
        return fuel;
    }

    public void setFuel(int fuel) {
        this.fuel = fuel;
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

    public boolean getUnitsBuildDisabled() {
        return unitsBuildDisabled;
    }

    public void setUnitsBuildDisabled(boolean unitsBuildDisabled) {
        this.unitsBuildDisabled = unitsBuildDisabled;
    }

    /**
     * Copies only the name and amount. Every other field keeps its initial value, so the result
     * has health 100, attackPower 0, zero costs and a null unitCategory.
     */
    public AttackUnit selectiveClone() {
        AttackUnit attackUnit = new AttackUnit();
        attackUnit.setName(getName());
        attackUnit.setAmount(getAmount());
        return attackUnit;
    }
}
