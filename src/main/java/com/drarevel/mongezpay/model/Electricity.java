package com.drarevel.mongezpay.model;

/**
 * A company of a general-facility bill (electricity, gas, water) with the service id its enquiry
 * uses.
 */
public class Electricity {
    private String ServiceName;
    private String ServiceId;

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String ServiceName) {
        this.ServiceName = ServiceName;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String ServiceId) {
        this.ServiceId = ServiceId;
    }
}
