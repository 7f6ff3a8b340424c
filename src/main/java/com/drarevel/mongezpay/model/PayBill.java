package com.drarevel.mongezpay.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of PayInvoice for a paid bill.
 */
public class PayBill {

    /**
     * "Success" or "Error"; on "Error" the reason is in Message.
     */
    @SerializedName("Response")
    private String Response;

    @SerializedName("Message")
    private String Message;

    /**
     * Printed on the receipt as the operation number.
     */
    @SerializedName("InvoiceId")
    private String InvoiceId;

    /**
     * The provider's own reference; only some services send it. The key is spelled as the server
     * spells it.
     */
    @SerializedName("TranactionNumber")
    private String TranactionNumber;

    public String getResponse() {
        return Response;
    }

    public String getMessage() {
        return Message;
    }

    public String getInvoiceId() {
        return InvoiceId;
    }

    public String getTranactionNumber() {
        return TranactionNumber;
    }

    @Override
    public String toString() {
        return "PayBill{" +
                "Response='" + Response + '\'' +
                ", Message='" + Message + '\'' +
                ", InvoiceId='" + InvoiceId + '\'' +
                ", TranactionNumber='" + TranactionNumber + '\'' +
                '}';
    }
}
