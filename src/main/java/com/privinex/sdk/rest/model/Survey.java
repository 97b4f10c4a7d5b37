package com.privinex.sdk.rest.model;

public class Survey {
    public String name;
    public int minutes;
    /**
     * The reward as a number in a string, for example "1250".
     */
    public String currencyCount;
    public String clickURL;

    @Override
    public String toString() {
        return "Survey{" + name + ", " + minutes + " min, " + currencyCount + ", " + clickURL + "}";
    }
}
