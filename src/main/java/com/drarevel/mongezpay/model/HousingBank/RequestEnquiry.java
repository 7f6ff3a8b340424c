/*
 * Builds an enquiry body for Gson. Each @SerializedName maps a camelCase field to a capitalized
 * JSON key, and input_param becomes a nested Input_Param object.
 */
package com.drarevel.mongezpay.model.HousingBank;

import com.google.gson.annotations.SerializedName;

public class RequestEnquiry {

    @SerializedName("AgentId")
    private String agentId;
    @SerializedName("ServiceId")
    private String serviceId;
    @SerializedName("CustomerPhone")
    private String customerPhone;
    @SerializedName("SecretKey")
    private String secretKey;
    @SerializedName("Phone")
    private String phone;
    /**
     * With a default Gson instance, a null input_param is left out of the JSON entirely.
     */
    @SerializedName("Input_Param")
    private Input_Param input_param;

    /**
     * Parameter order differs from field order, and every parameter but input_param is a String,
     * so swapped arguments compile silently. For example, passing the agent id first would store
     * it as customerPhone.
     */
    public RequestEnquiry(String customerPhone, String secretKey, String phone, Input_Param input_param, String agentId, String serviceId) {
        this.customerPhone = customerPhone;
        this.secretKey = secretKey;
        this.phone = phone;
        this.input_param = input_param;
        this.agentId = agentId;
        this.serviceId = serviceId;
    }


    @Override
    public String toString() {
        return "RequestEnquiry{" +
                "customerPhone='" + customerPhone + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", phone='" + phone + '\'' +
                ", input_param=" + input_param +
                ", agentId='" + agentId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                '}';
    }
}
