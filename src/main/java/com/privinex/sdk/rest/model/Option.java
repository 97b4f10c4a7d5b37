package com.privinex.sdk.rest.model;

/**
 * One answer row of AnswersListActivity.
 */
public class Option {
    public String name;

    public Option(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
