package com.allmodulelib.models;

/**
 * A home page tile: title and image (drawable id, 0 = none).
 */
public class MenuItem2 {
    private String title;
    private int image;

    public MenuItem2(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
