/*
 * Combines single-value fields of the same kinds CardCollection holds with a list of
 * CardCollection records and two operation counts. Each field has its own getter and setter, and
 * toString prints all of them, rendering the list through each CardCollection's own toString.
 */
package com.drarevel.mongezpay.model.ChargeCards;

import java.util.ArrayList;

public class PayCards {

    /**
     * Fields carry no access modifier, so other classes in this package can read and write them
     * directly and bypass the setters.
     */
    String Response;

    String ChargeCode;

    String CardSerial;

    String InvoiceId;

    String Message;

    String OperationNumber;

    /**
     * Field and element type share a name; the accessors below spell the type fully qualified,
     * which names the same class as here.
     */
    ArrayList<CardCollection> CardCollection;

    /**
     * Counts are text, so comparing or adding them needs a parse first, and Integer.parseInt
     * throws NumberFormatException on non-numeric input.
     */
    String NumberOfUnSuccessfulOperations;

    String NumberOfSuccessfulOperations;

    public String getResponse() {
        return Response;
    }

    public void setResponse(String Response) {
        this.Response = Response;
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

    public String getInvoiceId() {
        return InvoiceId;
    }

    public void setInvoiceId(String InvoiceId) {
        this.InvoiceId = InvoiceId;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getOperationNumber() {
        return OperationNumber;
    }

    public void setOperationNumber(String OperationNumber) {
        this.OperationNumber = OperationNumber;
    }

    public ArrayList<com.drarevel.mongezpay.model.ChargeCards.CardCollection> getCardCollection() {
        return CardCollection;
    }

    /**
     * The setter stores the caller's list reference itself, so later changes the caller makes to
     * that list show through this object.
     */
    public void setCardCollection(ArrayList<com.drarevel.mongezpay.model.ChargeCards.CardCollection> cardCollection) {
        CardCollection = cardCollection;
    }

    public String getNumberOfUnSuccessfulOperations() {
        return NumberOfUnSuccessfulOperations;
    }

    public void setNumberOfUnSuccessfulOperations(String numberOfUnSuccessfulOperations) {
        NumberOfUnSuccessfulOperations = numberOfUnSuccessfulOperations;
    }

    public String getNumberOfSuccessfulOperations() {
        return NumberOfSuccessfulOperations;
    }

    public void setNumberOfSuccessfulOperations(String numberOfSuccessfulOperations) {
        NumberOfSuccessfulOperations = numberOfSuccessfulOperations;
    }


    @Override
    public String toString() {
        // Unlike CardCollection's ClassPojo format, String fields are quoted, so an unset one
        // prints as 'null' in quotes, e.g. PayCards{Response='1', ChargeCode='null', ...}.
        return "PayCards{" +
                "Response='" + Response + '\'' +
                ", ChargeCode='" + ChargeCode + '\'' +
                ", CardSerial='" + CardSerial + '\'' +
                ", InvoiceId='" + InvoiceId + '\'' +
                ", Message='" + Message + '\'' +
                ", OperationNumber='" + OperationNumber + '\'' +
                ", CardCollection=" + CardCollection +
                ", NumberOfUnSuccessfulOperations='" + NumberOfUnSuccessfulOperations + '\'' +
                ", NumberOfSuccessfulOperations='" + NumberOfSuccessfulOperations + '\'' +
                '}';
    }
}
