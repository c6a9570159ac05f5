package com.allmodulelib.model;

/**
 * An entry of a drop-down list, shown by its description.
 */
public class SpinnerItem {
    private String description;

    public SpinnerItem(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
