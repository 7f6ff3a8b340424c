/*
 * Builds a payment body for Gson from nine constructor arguments. No other method here sets the
 * fields, so values are fixed at construction, and Gson reads the private fields to write keys
 * named by @SerializedName.
 */
package com.drarevel.mongezpay.model.HousingBank;

import com.google.gson.annotations.SerializedName;

public class RequestPay {

    @SerializedName("AgentId")
    private String AgentId;

    @SerializedName("SecretKey")
    private String SecretKey;

    @SerializedName("ServiceId")
    private String ServiceId;

    @SerializedName("Phone")
    private String Phone;

    @SerializedName("CustomerPhone")
    private String CustomerPhone;

    /**
     * Amounts are Strings, so Gson writes them as JSON strings, e.g. "ActualAmount":"10.50" rather
     * than a number, and nothing here checks that they parse.
     */
    @SerializedName("AmountInServiceProvider")
    private String AmountInServiceProvider;

    @SerializedName("ActualAmount")
    private String ActualAmount;

    @SerializedName("Commission")
    private String Commission;

    @SerializedName("Input_Param")
    private Input_Param input_param;

    /**
     * Eight String parameters come before input_param, so swapping two of them, such as
     * actualAmount and commission, still compiles and sends the wrong values.
     */
    public RequestPay(String agentId, String secretKey, String serviceId, String phone, String customerPhone, String amountInServiceProvider, String actualAmount, String commission, Input_Param input_param) {
        AgentId = agentId;
        SecretKey = secretKey;
        ServiceId = serviceId;
        Phone = phone;
        CustomerPhone = customerPhone;
        AmountInServiceProvider = amountInServiceProvider;
        ActualAmount = actualAmount;
        Commission = commission;
        this.input_param = input_param;
    }

    @Override
    public String toString() {
        return "RequestPay{" +
                "AgentId='" + AgentId + '\'' +
                ", SecretKey='" + SecretKey + '\'' +
                ", ServiceId='" + ServiceId + '\'' +
                ", Phone='" + Phone + '\'' +
                ", CustomerPhone='" + CustomerPhone + '\'' +
                ", AmountInServiceProvider='" + AmountInServiceProvider + '\'' +
                ", ActualAmount='" + ActualAmount + '\'' +
                ", Commission='" + Commission + '\'' +
                ", input_param=" + input_param +
                '}';
    }
}
