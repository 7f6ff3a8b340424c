package com.drarevel.mongezpay.model;

/**
 * A donation cause: its name is shown in the spinner, its service id is sent as the cType.
 */
public class DonationModel {
    private String Name;
    private String ServiceId;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String ServiceId) {
        this.ServiceId = ServiceId;
    }
}
