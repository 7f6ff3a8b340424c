package com.drarevel.mongezpay.model;

/**
 * An online-payment service: Key is the name shown, Value the service id it is paid under.
 */
public class OnlinePayModel {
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
