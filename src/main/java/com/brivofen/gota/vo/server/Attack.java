/*
 * Records one attack: when it happened, whether it succeeded, the units involved by name and
 * count, an update flag, and who attacked. Values are only stored here, and Army keeps a list of
 * these records.
 */
package com.brivofen.gota.vo.server;

import java.util.Map;

public class Attack {
    private String id;
    private long time;
    private AttackResult attackResult;
    private Map<String, Long> units;
    /**
     * A boxed Boolean, so besides true and false it can be null. The no-argument constructor
     * leaves it null.
     */
    private Boolean updated;
    private String attackerName;
    private String attackerId;

    public Attack() {

    }

    /**
     * Does not set id, attackerName or attackerId, so those stay null until their setters run.
     */
    public Attack(long time, AttackResult attackResult, Map<String, Long> units, Boolean updated) {
        this.time = time;
        this.attackResult = attackResult;
        this.units = units;
        this.updated = updated;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public AttackResult getAttackResult() {
        return attackResult;
    }

    public void setAttackResult(AttackResult attackResult) {
        this.attackResult = attackResult;
    }

    public Map<String, Long> getUnits() {
        return units;
    }

    public void setUnits(Map<String, Long> units) {
        this.units = units;
    }

    public Boolean getUpdated() {
        return updated;
    }

    public void setUpdated(Boolean updated) {
        this.updated = updated;
    }

    public String getAttackerName() {
        return attackerName;
    }

    public void setAttackerName(String attackerName) {
        this.attackerName = attackerName;
    }

    public String getAttackerId() {
        return attackerId;
    }

    public void setAttackerId(String attackerId) {
        this.attackerId = attackerId;
    }

    public enum AttackResult {
        SUCCESS, FAILURE
    }
}
