/*
 * Holds the fixed description of one attack option: its type number, display text, the attack
 * units it needs, the defence level per unit category that lets a defender avoid it, and its two
 * costs. The constructor sets every field, and each field can later be replaced through its
 * setter. No method checks or combines values, so any validation is up to the callers.
 */
package com.brivofen.gota.vo.client;

import com.brivofen.gota.vo.server.Army;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttackDescriptor {
    private int type;//attack type
    private String title;//attack title
    private String description;//attack description
    /**
     * Keyed by unit name, with a required count for each name. The constructor keeps the map it is
     * given rather than a copy, so later changes the caller makes to that map show through here.
     */
    private Map<String, Integer> requiredAttackUnits;//attack required attack units
    /**
     * Keys are Army.UnitCategory values, and the level for each is kept as text rather than as a
     * number.
     */
    private Map<Army.UnitCategory, String> defenceLevelToAvoid;//map from defence unit category to defence level needed for avoidance
    private int resourcesCost;//attack cost
    private int image;//image
    private long blackCoinsCost;//black coin cost

    /**
     * Requiring a LinkedHashMap keeps the required units in insertion order.
     * setRequiredAttackUnits accepts any Map, so a map passed there may not keep that order.
     */
    public AttackDescriptor(int type, String title, String description, LinkedHashMap<String, Integer> requiredAttackUnits, Map<Army.UnitCategory, String> defenceLevelToAvoid, int resourcesCost, int image, long blackCoinsCost) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.requiredAttackUnits = requiredAttackUnits;
        this.defenceLevelToAvoid = defenceLevelToAvoid;
        this.resourcesCost = resourcesCost;
        this.image = image;
        this.blackCoinsCost = blackCoinsCost;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public Map<String, Integer> getRequiredAttackUnits() {
        return requiredAttackUnits;
    }

    public void setRequiredAttackUnits(Map<String, Integer> requiredAttackUnits) {
        this.requiredAttackUnits = requiredAttackUnits;
    }

    public Map<Army.UnitCategory, String> getDefenceLevelToAvoid() {
        return defenceLevelToAvoid;
    }

    public void setDefenceLevelToAvoid(Map<Army.UnitCategory, String> defenceLevelToAvoid) {
        this.defenceLevelToAvoid = defenceLevelToAvoid;
    }

    public int getResourcesCost() {
        return resourcesCost;
    }

    public void setResourcesCost(int resourcesCost) {
        this.resourcesCost = resourcesCost;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public long getBlackCoinsCost() {
        return blackCoinsCost;
    }

    public void setBlackCoinsCost(long blackCoinsCost) {
        this.blackCoinsCost = blackCoinsCost;
    }


}
