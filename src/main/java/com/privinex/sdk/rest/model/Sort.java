package com.privinex.sdk.rest.model;

/**
 * An offer sort order: the label shown and the key the server knows.
 */
public class Sort {
    public String name;
    public String key;

    public Sort(String name, String key) {
        this.name = name;
        this.key = key;
    }

    @Override
    public String toString() {
        return name;
    }
}
