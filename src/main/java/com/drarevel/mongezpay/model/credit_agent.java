/*
 * Plain holder of one center's name, number and credit; nothing here checks or converts the
 * values.
 */
package com.drarevel.mongezpay.model;

/**
 * The credit of one center under the logged-in reseller.
 */
public class credit_agent {
    private String CenterName;
    private int    CenterNumber;
    /**
     * Credit is a whole number here, unlike the double text that api stores for the agent.
     */
    private int    creadit;

    public String getCenterName() {
        return CenterName;
    }

    public void setCenterName(String CenterName) {
        this.CenterName = CenterName;
    }

    public int getCenterNumber() {
        return CenterNumber;
    }

    public void setCenterNumber(int CenterNumber) {
        this.CenterNumber = CenterNumber;
    }

    public int getCreadit() {
        return creadit;
    }

    public void setCreadit(int creadit) {
        this.creadit = creadit;
    }
}
