/*
 * Models a player's army: identity and standing, resources and black coins, the three unit lists,
 * attacks, enemies, map items, rewards, mission progress and clan data. serialize and create
 * convert the whole object to Gson JSON and back, so every non-transient field travels together,
 * including nested lists and maps. selectiveClone builds a reduced copy that keeps only rank and
 * worth, plus one fresh default unit for each existing unit. All other state is plain fields with
 * getters and setters, and none of them validates or copies its input.
 */
package com.brivofen.gota.vo.server;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Army implements Serializable {
    private String id;
    private String name;
    private long rank;
    private long level;
    private long power;
    private long worth;
    private long lastUpdate;
    private long resources;
    private long blackCoins;
    /**
     * An int percentage with no range enforced here.
     */
    private int powerUsageInPrecentage;
    private OfflineMode offlineMode;
    private String accessToken;
    private long totalSuccessfullAttacks;
    private int aggressiveRank;
    private List<ProductionUnit> productionUnits;
    private List<DefenceUnit> defenceUnits;
    private List<AttackUnit> attackUnits;
    private List<Attack> attacks;
    private List<ArmyItem> enemies;
    private List<MapItem> mapItems;
    private List<Reward> rewards;
    private Map<Integer, Integer> missionsProgress;
    private String clanId;
    private LatLng latLng;
    private long joinedClanDate;
    private int battleExperience;
    private String countryCode;
    /**
     * Free-form string pairs. Gson writes them as a JSON object, and create restores them as
     * whatever Map implementation Gson chooses.
     */
    private Map<String, String> properties;

    /**
     * Leaves every field at its default: lists, maps and strings are null and numbers are 0. Both
     * Gson and selectiveClone start from this constructor.
     */
    public Army() {

    }

    /**
     * Sets only the core stats and the three unit lists. id, rank, worth, attacks, clan data and
     * the other fields keep their defaults until their setters run.
     */
    public Army(String name, long level, long power, long resources, long blackCoins, OfflineMode offlineMode, List<ProductionUnit> productionUnits, List<DefenceUnit> defenceUnits, List<AttackUnit> attackUnits) {
        this.name = name;
        this.level = level;
        this.power = power;
        this.resources = resources;
        this.blackCoins = blackCoins;
        this.offlineMode = offlineMode;
        this.productionUnits = productionUnits;
        this.defenceUnits = defenceUnits;
        this.attackUnits = attackUnits;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public long getResources() {
        return resources;
    }

    public void setResources(long resources) {
        this.resources = resources;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public OfflineMode getOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(OfflineMode offlineMode) {
        this.offlineMode = offlineMode;
    }

    public List<ProductionUnit> getProductionUnits() {
        return productionUnits;
    }

    public void setProductionUnits(List<ProductionUnit> productionUnits) {
        this.productionUnits = productionUnits;
    }

    public List<DefenceUnit> getDefenceUnits() {
        return defenceUnits;
    }

    public void setDefenceUnits(List<DefenceUnit> defenceUnits) {
        this.defenceUnits = defenceUnits;
    }

    public List<AttackUnit> getAttackUnits() {
        return attackUnits;
    }

    public void setAttackUnits(List<AttackUnit> attackUnits) {
        this.attackUnits = attackUnits;
    }

    public long getWorth() {
        return worth;
    }

    public void setWorth(long worth) {
        this.worth = worth;
    }

    public List<Attack> getAttacks() {
        return attacks;
    }

    public void setAttacks(List<Attack> attacks) {
        this.attacks = attacks;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getBlackCoins() {
        return blackCoins;
    }

    public void setBlackCoins(long blackCoins) {
        this.blackCoins = blackCoins;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getTotalSuccessfullAttacks() {
        return totalSuccessfullAttacks;
    }

    public void setTotalSuccessfullAttacks(long totalSuccessfullAttacks) {
        this.totalSuccessfullAttacks = totalSuccessfullAttacks;
    }

    public int getAggressiveRank() {
        return aggressiveRank;
    }

    public void setAggressiveRank(int aggressiveRank) {
        this.aggressiveRank = aggressiveRank;
    }

    public int getPowerUsageInPrecentage() {
        return powerUsageInPrecentage;
    }

    public void setPowerUsageInPrecentage(int powerUsageInPrecentage) {
        this.powerUsageInPrecentage = powerUsageInPrecentage;
    }

    public String serialize() {
        // Builds a new Gson on each call and writes all non-transient fields by reflection, so
        // nested units are written field by field. Under Gson's defaults, null fields are left
        // out.
        return new Gson().toJson(this);
    }

    public static Army create(String json) {
        // A null string returns null without reaching Gson. Any other input goes straight to
        // fromJson, so malformed JSON surfaces as Gson's exception.
        if (json == null) {
            return null;
        }

        return new Gson().fromJson(json, Army.class);
    }

    /**
     * Copies only rank and worth. Each unit list gets as many new default units as the source list
     * holds, so the list sizes match, but no name, amount or cost is carried over. All three unit
     * lists must be non-null, because each loop iterates its list directly and a null list throws
     * NullPointerException.
     */
    public Army selectiveClone() {
        Army army = new Army();
        army.setRank(rank);
        army.setWorth(worth);
        army.productionUnits = new ArrayList<>();
        for (ProductionUnit productionUnit : getProductionUnits()) {
            army.productionUnits.add(new ProductionUnit());
        }
        army.defenceUnits = new ArrayList<>();
        for (DefenceUnit defenceUnit : getDefenceUnits()) {
            army.defenceUnits.add(new DefenceUnit());
        }
        army.attackUnits = new ArrayList<>();
        for (AttackUnit attackUnit : getAttackUnits()) {
            army.attackUnits.add(new AttackUnit());
        }

        return army;
    }

    public String getClanId() {
        return clanId;
    }

    public void setClanId(String clanId) {
        this.clanId = clanId;
    }

    public long getJoinedClanDate() {
        return joinedClanDate;
    }

    public void setJoinedClanDate(long joinedClanDate) {
        this.joinedClanDate = joinedClanDate;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public List<MapItem> getMapItems() {
        return mapItems;
    }

    /**
     * Accepts an ArrayList although the field and getter use List, so a caller holding another
     * List type must first copy it into an ArrayList.
     */
    public void setMapItems(ArrayList<MapItem> mapItems) {
        this.mapItems = mapItems;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public Map<Integer, Integer> getMissionsProgress() {
        return missionsProgress;
    }

    public void setMissionsProgress(Map<Integer, Integer> missionsProgress) {
        this.missionsProgress = missionsProgress;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public void setRewards(List<Reward> rewards) {
        this.rewards = rewards;
    }

    public int getBattleExperience() {
        return battleExperience;
    }

    public void setBattleExperience(int battleExperience) {
        this.battleExperience = battleExperience;
    }

    /**
     * Serves as the unit type in AttackUnit and DefenceUnit and as the map key for
     * AttackDescriptor's avoidance levels.
     */
    public enum UnitCategory {
        SOLDIERS, VEHICLES, TANKS, AIR, SEA, MISSILE, NONE
    }

    public enum OfflineMode {
        DEFENCE, PRODUCTION
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
