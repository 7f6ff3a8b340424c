package com.drarevel.mongezpay.model.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * A service provider the agent can subscribe a customer to, one entry of the "Data" array.
 */
public class Data {

    @SerializedName("Id")
    private String Id;

    @SerializedName("Name")
    private String Name;

    @SerializedName("Notes")
    private String Notes;

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String Notes) {
        this.Notes = Notes;
    }
}
