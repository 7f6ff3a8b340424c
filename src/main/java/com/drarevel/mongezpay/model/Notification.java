package com.drarevel.mongezpay.model;

import com.google.gson.annotations.SerializedName;

/**
 * A notification to the agent. Gson reads it from the push message, and the list screen and the
 * local database fill it by hand; both use the server's "Address" / "Description" keys.
 */
public class Notification {

    @SerializedName("Id")
    private String id;

    @SerializedName("Address")
    private String address;

    @SerializedName("Description")
    private String description;

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
