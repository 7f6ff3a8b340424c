package com.drarevel.mongezpay.model.subscription;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of GetServicesProvider: "Success" with the providers in Data, or "Error" with Message.
 */
public class Subscription {

    @SerializedName("Response")
    private String Response;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Data")
    private ArrayList<Data> Data;
}
