package com.drarevel.mongezpay.model;

/**
 * One "key : value" line of an expenses bill, shown in the details list and printed as is.
 */
public class ExpensesModel {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
