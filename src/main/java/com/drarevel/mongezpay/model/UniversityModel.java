package com.drarevel.mongezpay.model;

/**
 * A university whose fees can be paid: Key is its name, Value the id its fees enquiry uses.
 */
public class UniversityModel {
    private String Key;
    private String Value;
    private String SFID;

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

    public void setSFID(String SFID) {
        this.SFID = SFID;
    }
}
