/*
 * A clan as deserialised by Gson, which sets the private fields after the no-argument constructor
 * runs. Apart from members, which has a setter, every field can only be read on the client.
 * members and managers are both lists of ArmyItem and stay null when the JSON leaves them out.
 */
package com.brivofen.gota.vo.server;

import java.util.List;

/**
 * A clan as the server sends it. symbolCode is the ISO code of the country shown as its symbol.
 */
public class Clan {
    private String id;
    private String name;
    private String about;
    private String founder;
    private String founderId;
    private String symbolCode;
    private long rank;
    private long worth;
    private List<ArmyItem> members;
    private List<ArmyItem> managers;
    /**
     * Counts of successful attacks over the last 24 hours and the last 7 days, filled from JSON
     * keys spelled like these fields.
     */
    private long successfullAttacks24Hours;
    private long successfullAttacks7Days;

    public Clan() {

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    public String getFounder() {
        return founder;
    }

    public String getFounderId() {
        return founderId;
    }

    public String getSymbolCode() {
        return symbolCode;
    }

    public long getRank() {
        return rank;
    }

    public long getWorth() {
        return worth;
    }

    public List<ArmyItem> getMembers() {
        return members;
    }

    public void setMembers(List<ArmyItem> members) {
        this.members = members;
    }

    public List<ArmyItem> getManagers() {
        return managers;
    }

    public long getSuccessfullAttacks24Hours() {
        return successfullAttacks24Hours;
    }

    public long getSuccessfullAttacks7Days() {
        return successfullAttacks7Days;
    }
}
