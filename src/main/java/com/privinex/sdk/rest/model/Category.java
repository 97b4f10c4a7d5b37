/*
 * Holds one offer category name; toString returns that name, so the object prints as its label.
 */
package com.privinex.sdk.rest.model;

public class Category {
    public String categoryName;

    public Category(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public String toString() {
        return categoryName;
    }
}
