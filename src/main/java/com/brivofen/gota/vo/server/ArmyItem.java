/*
 * Carries an army's summary with a no-argument constructor for Gson to fill. rank, worth and
 * aggressiveRank have getters only, so on the client they keep whatever value arrived. id, name,
 * level, countryCode and both coordinates can also be set locally.
 */
package com.brivofen.gota.vo.server;

/**
 * Short form of an army as the ranks, clan members and enemies lists carry it.
 */
public class ArmyItem {
    private String id;
    private String name;
    private long rank;
    private long worth;
    private long level;
    private long aggressiveRank;
    /**
     * An ISO country code, which CountriesManager.getCountryByISO matches in any letter case.
     */
    private String countryCode;
    private double latitude;
    /**
     * Gson fills this field from a JSON key spelled exactly like the field name.
     */
    private double longtitude;

    public ArmyItem() {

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

    public long getWorth() {
        return worth;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public long getAggressiveRank() {
        return aggressiveRank;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }
}
