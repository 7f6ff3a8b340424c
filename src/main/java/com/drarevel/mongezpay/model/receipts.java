package com.drarevel.mongezpay.model;

import com.google.gson.annotations.SerializedName;

/**
 * A deposit receipt the agent uploaded: its photo, what it is for and how much. AgentId is null
 * for receipts that belong to no agent.
 */
public class receipts {

    @SerializedName("Name")
    private String name;

    @SerializedName("Value")
    private int value;

    @SerializedName("OrderNo")
    private String orderNo;

    @SerializedName("AgentId")
    private String agentId;

    /**
     * Full address of the receipt picture.
     */
    @SerializedName("Photo")
    private String photo;

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getPhoto() {
        return photo;
    }
}
