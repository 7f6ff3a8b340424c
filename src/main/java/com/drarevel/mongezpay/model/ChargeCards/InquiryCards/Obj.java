/*
 * Holds seven String identifiers and contact values that sit nested inside InquiryCards. Each has
 * a getter and a setter, and toString lists them all.
 */
package com.drarevel.mongezpay.model.ChargeCards.InquiryCards;

public class Obj {
    private String SecretKey;

    private String customerPhone;

    private String Username;

    private String Phone;

    private String IsRequestFromSubSystem;

    private String AgentId;

    private String ServiceId;


    /**
     * The explicit no-argument constructor leaves every field null, so each value must come from a
     * setter before it is read.
     */
    public Obj() {

    }

    public String getSecretKey() {
        return SecretKey;
    }

    public void setSecretKey(String SecretKey) {
        this.SecretKey = SecretKey;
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

    public void setUsername(String Username) {
        this.Username = Username;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getIsRequestFromSubSystem() {
        return IsRequestFromSubSystem;
    }

    public void setIsRequestFromSubSystem(String IsRequestFromSubSystem) {
        this.IsRequestFromSubSystem = IsRequestFromSubSystem;
    }

    public String getAgentId() {
        return AgentId;
    }

    public void setAgentId(String AgentId) {
        this.AgentId = AgentId;
    }

    public String getServiceId() {
        return ServiceId;
    }

    /**
     * The parameter differs from the field only in case, so ServiceId here names the field without
     * this. The other setters need this because their parameter has exactly the field's name.
     */
    public void setServiceId(String serviceId) {
        ServiceId = serviceId;
    }

    @Override
    public String toString() {
        // This text appears inside the parent InquiryCards string whenever that class's toString
        // runs.
        return "ClassPojo [SecretKey = " + SecretKey + ", customerPhone = " + customerPhone + ", Username = " + Username + ", Phone = " + Phone + ", IsRequestFromSubSystem = " + IsRequestFromSubSystem + ", AgentId = " + AgentId + ", ServiceId = " + ServiceId + "]";
    }
}
