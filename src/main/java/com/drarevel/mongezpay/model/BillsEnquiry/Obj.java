/*
 * Holds the nested Obj of an enquiry response: seven string values that Gson reads from the keys
 * in @SerializedName. It is Parcelable, so ModelEnquiry writes it with writeParcelable and
 * restores it through CREATOR using Obj's class loader. The Parcel constructor reads the seven
 * strings in the same order writeToParcel writes them, so both must change together. Setters let
 * callers replace any value after parsing.
 */
package com.drarevel.mongezpay.model.BillsEnquiry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Obj implements Parcelable {

    @SerializedName("SecretKey")
    private String SecretKey;

    /**
     * Gson matches keys case-sensitively, so this key must arrive as "customerPhone" in lower
     * camel case while the other six keys here start with a capital letter.
     */
    @SerializedName("customerPhone")
    private String customerPhone;

    @SerializedName("Username")
    private String Username;

    @SerializedName("Phone")
    private String Phone;

    /**
     * Declared as a String, so a JSON true arrives as the text "true", and checks must compare
     * strings rather than test a boolean.
     */
    @SerializedName("IsRequestFromSubSystem")
    private String IsRequestFromSubSystem;

    @SerializedName("AgentId")
    private String AgentId;

    @SerializedName("ServiceId")
    private String ServiceId;

    /**
     * Reads the strings in exactly the order writeToParcel writes them; reordering one side alone
     * would shift values into the wrong fields without an error.
     */
    protected Obj(Parcel in) {
        SecretKey = in.readString();
        customerPhone = in.readString();
        Username = in.readString();
        Phone = in.readString();
        IsRequestFromSubSystem = in.readString();
        AgentId = in.readString();
        ServiceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SecretKey);
        dest.writeString(customerPhone);
        dest.writeString(Username);
        dest.writeString(Phone);
        dest.writeString(IsRequestFromSubSystem);
        dest.writeString(AgentId);
        dest.writeString(ServiceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * readParcelable in ModelEnquiry finds this field by reflection, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<Obj> CREATOR = new Creator<Obj>() {
        @Override
        public Obj createFromParcel(Parcel in) {
            return new Obj(in);
        }

        @Override
        public Obj[] newArray(int size) {
            return new Obj[size];
        }
    };

    public String getSecretKey() {
        return SecretKey;
    }

    public void setSecretKey(String secretKey) {
        SecretKey = secretKey;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getIsRequestFromSubSystem() {
        return IsRequestFromSubSystem;
    }

    public void setIsRequestFromSubSystem(String isRequestFromSubSystem) {
        IsRequestFromSubSystem = isRequestFromSubSystem;
    }

    public String getAgentId() {
        return AgentId;
    }

    public void setAgentId(String agentId) {
        AgentId = agentId;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String serviceId) {
        ServiceId = serviceId;
    }

    @Override
    public String toString() {
        return "ClassPojo [SecretKey = " + SecretKey + ", customerPhone = " + customerPhone + ", Username = " + Username + ", Phone = " + Phone + ", IsRequestFromSubSystem = " + IsRequestFromSubSystem + ", AgentId = " + AgentId + ", ServiceId = " + ServiceId + "]";
    }
}
