package com.drarevel.mongezpay.model;

/**
 * One tile of the services menu. The title is also what identifies the tile when it is tapped.
 */
public class HomeModel {
    private String text;
    private int    image;       // drawable of the tile

    public HomeModel(String text, int image) {
        this.text = text;
        this.image = image;
    }

    public String getText() {
        return text;
    }
}
