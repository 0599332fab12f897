package com.ixneren.readerapi.beans;

/**
 * A gift bag one may reserve for tomorrow's check-in; probability is in percent.
 */
public class GiftBagInfo {

    private int id;
    private String name;
    /**
     * In percent: 12.5 means one draw in eight.
     */
    private double probability;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getProbability() {
        return probability;
    }
}
