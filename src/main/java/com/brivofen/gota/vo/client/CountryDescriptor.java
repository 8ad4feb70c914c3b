package com.brivofen.gota.vo.client;

/**
 * A country: ISO 3166 alpha-2 code, English name and flag drawable id.
 */
public class CountryDescriptor {
    private String code;
    private String name;
    private int flag;

    public CountryDescriptor(String code, String name, int flag) {
        this.code = code;
        this.name = name;
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * The name, which the country spinner shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
