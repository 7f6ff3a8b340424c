package com.drarevel.mongezpay.model;

/**
 * A donation type offered in a spinner: Key is the name shown, Value the service code sent.
 */
public class AirChargeCards {
    private String Key;
    private String Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String Key) {
        this.Key = Key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
