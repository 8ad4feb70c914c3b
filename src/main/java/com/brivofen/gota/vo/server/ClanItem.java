/*
 * A summary row that Gson fills through the no-argument constructor; every field can only be read
 * on the client, and membersCount is an int while rank and worth are longs.
 */
package com.brivofen.gota.vo.server;

/**
 * One row of the clans list.
 */
public class ClanItem {
    private String id;
    private String name;
    private long rank;
    private int membersCount;
    private String symbolCode;
    private long worth;

    public ClanItem() {

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getRank() {
        return rank;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public String getSymbolCode() {
        return symbolCode;
    }

    public long getWorth() {
        return worth;
    }
}
