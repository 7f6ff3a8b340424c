package com.drarevel.mongezpay.model;

/**
 * An internet package from GetTeDataPackages: its name is shown, its value is the shipping value
 * of the enquiry.
 */
public class Packages {
    private String Name;
    private String Value;

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}
