/*
 * Plain holder for one card's reply values. Every field is kept as the exact text that was set,
 * with no parsing or checks, and stays null until its setter runs. Only the charge code, serial,
 * operation id and total amount can be read back.
 */
package com.drarevel.mongezpay.model;

/**
 * One bought charge card as it is printed: the first card of a purchase and each extra card of
 * its card collection become one of these.
 */
public class CardCounter {
    /**
     * Response and Message, like the operation number, count and service cost, have setters but no
     * getters, so here they are only stored.
     */
    private String Response;
    private String Message;
    private String ChargeCode;
    private String CardSerial;
    private String OperationNumber;
    private String NumberOfCount;
    private String OperationID;
    private String ServiceCost;
    private String TotalAmount;

    public void setResponse(String Response) {
        this.Response = Response;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getChargeCode() {
        return ChargeCode;
    }

    public void setChargeCode(String ChargeCode) {
        this.ChargeCode = ChargeCode;
    }

    public String getCardSerial() {
        return CardSerial;
    }

    public void setCardSerial(String CardSerial) {
        this.CardSerial = CardSerial;
    }

    public void setOperationNumber(String OperationNumber) {
        this.OperationNumber = OperationNumber;
    }

    public void setNumberOfCount(String NumberOfCount) {
        this.NumberOfCount = NumberOfCount;
    }

    public String getOperationID() {
        return OperationID;
    }

    public void setOperationID(String OperationID) {
        this.OperationID = OperationID;
    }

    public void setServiceCost(String ServiceCost) {
        this.ServiceCost = ServiceCost;
    }

    /**
     * Returns the raw string that was set; summing or formatting is up to the caller.
     */
    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String TotalAmount) {
        this.TotalAmount = TotalAmount;
    }
}
