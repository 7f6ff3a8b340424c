package com.drarevel.mongezpay.model;

import com.google.gson.annotations.SerializedName;

/**
 * A promotion: Key is its title on the card, Value the number it is offered on.
 */
public class Promotion {

    @SerializedName("Key")
    private String Key;

    @SerializedName("Value")
    private String Value;

    public String getKey() {
        return Key;
    }

    public String getValue() {
        return Value;
    }
}
