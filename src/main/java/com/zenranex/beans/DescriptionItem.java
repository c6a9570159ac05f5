package com.zenranex.beans;

/**
 * One row of text for DescriptionAdapter.
 */
public class DescriptionItem {
    private String description;

    public DescriptionItem(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
