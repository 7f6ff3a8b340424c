package com.drarevel.mongezpay.model;

/**
 * One charge type from a ServiceList reply: Key is the name shown in the spinner, Value the cType
 * sent with the enquiry and Amount what it costs.
 */
public class ServiceList {
    private String Amount;
    private String Key;
    private String Value;

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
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
