/*
 * Extends Unit with a production power and a long power value. The short constructor sets only the
 * name and production power, while the long one also fills build time, resource cost, image, power
 * and level.
 */
package com.brivofen.gota.vo.server;

public class ProductionUnit extends Unit {
    private int productionPower;
    private long power;

    public ProductionUnit() {

    }

    public ProductionUnit(String name, int productionPower) {
        setName(name);
        this.productionPower = productionPower;
    }

    public int getProductionPower() {
        return productionPower;
    }

    public void setProductionPower(int productionPower) {
        this.productionPower = productionPower;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    /**
     * No argument feeds blackCoinsCost, so it stays at 0 from Unit.
     */
    public ProductionUnit(String name, int productionPower, long resourcesCost, long buildTime, long power, int image, int availableAtLevel) {
        setName(name);
        this.productionPower = productionPower;
        setBuildTime(buildTime);
        setResourcesCost(resourcesCost);
        setImage(image);
        this.power = power;
        setAvailableAtLevel(availableAtLevel);
    }
}
