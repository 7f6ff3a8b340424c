package com.drarevel.mongezpay.model;

/**
 * One entry of the agent's privilege list: a service and whether it is switched on for him.
 */
public class privilage {
    private int     ServiceID;
    private String  ServiceName;
    private boolean Turn;

    public void setServiceID(int ServiceID) {
        this.ServiceID = ServiceID;
    }

    public void setServiceName(String ServiceName) {
        this.ServiceName = ServiceName;
    }

    public void setTurn(boolean Turn) {
        this.Turn = Turn;
    }
}
