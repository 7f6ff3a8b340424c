/*
 * Bean for one report row. Each value is a string filled through its setter and null until set,
 * and nothing here converts or checks it. Every field except InvoiceId can be read back through a
 * getter.
 */
package com.drarevel.mongezpay.model;

/**
 * One movement of the agent's credit from GetAgentNewReports. Type names the kind of operation,
 * which decides whether it can be reprinted; ResellerCreditId is the id a reprint asks for.
 */
public class New_Report {
    private String Amount;
    private String commission;
    /**
     * NetBefore and NetAfter are kept exactly as given; nothing here checks that NetAfter equals
     * NetBefore moved by Amount and commission.
     */
    private String NetAfter;
    private String NetBefore;
    private String Time;
    private String Notes;
    private String Type;
    private String ResellerCreditId;
    private String InvoiceId;

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getNetAfter() {
        return NetAfter;
    }

    public void setNetAfter(String NetAfter) {
        this.NetAfter = NetAfter;
    }

    public String getNetBefore() {
        return NetBefore;
    }

    public void setNetBefore(String NetBefore) {
        this.NetBefore = NetBefore;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String Notes) {
        this.Notes = Notes;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getResellerCreditId() {
        return ResellerCreditId;
    }

    public void setResellerCreditId(String ResellerCreditId) {
        this.ResellerCreditId = ResellerCreditId;
    }

    /**
     * InvoiceId can be stored, but this class has no getter for it.
     */
    public void setInvoiceId(String InvoiceId) {
        this.InvoiceId = InvoiceId;
    }
}
