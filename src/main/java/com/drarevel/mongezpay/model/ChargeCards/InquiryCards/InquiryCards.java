/*
 * Holds a flat set of status, message and amount fields plus one nested Obj, each read and written
 * through its own accessor pair. toString joins them all and renders the nested Obj through Obj's
 * own toString.
 */
package com.drarevel.mongezpay.model.ChargeCards.InquiryCards;

public class InquiryCards {

    private String Response;

    /**
     * Amounts use boxed Double, so an unset value is null. Unboxing it into a primitive double,
     * for example in arithmetic, throws NullPointerException.
     */
    private Double ServiceCost;

    private String Message;

    /**
     * Held as text rather than Double, like BalancePayable, so a caller must parse it before any
     * arithmetic.
     */
    private String WillBeDeducted;

    /**
     * The field shares its name with its type Obj. In a type position the name still means the
     * class, so the declaration and the accessors compile.
     */
    private Obj Obj;

    private String InvoiceIsPending;

    private Double Commission;

    private Double AmountInServiceProvider;

    /**
     * The spelling LasttCredit is carried into the getter and setter names, so callers must use it
     * as written.
     */
    private String LasttCredit;

    private String NewServiceId;

    private String BalancePayable;

    private Double EndUserPay;

    public String getResponse() {
        return Response;
    }

    public void setResponse(String Response) {
        this.Response = Response;
    }

    public Double getServiceCost() {
        return ServiceCost;
    }

    public void setServiceCost(Double ServiceCost) {
        this.ServiceCost = ServiceCost;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getWillBeDeducted() {
        return WillBeDeducted;
    }

    public void setWillBeDeducted(String WillBeDeducted) {
        this.WillBeDeducted = WillBeDeducted;
    }

    public Obj getObj() {
        return Obj;
    }

    public void setObj(Obj Obj) {
        this.Obj = Obj;
    }

    public String getInvoiceIsPending() {
        return InvoiceIsPending;
    }

    public void setInvoiceIsPending(String InvoiceIsPending) {
        this.InvoiceIsPending = InvoiceIsPending;
    }

    public Double getCommission() {
        return Commission;
    }

    public void setCommission(Double Commission) {
        this.Commission = Commission;
    }

    public Double getAmountInServiceProvider() {
        return AmountInServiceProvider;
    }

    public void setAmountInServiceProvider(Double AmountInServiceProvider) {
        this.AmountInServiceProvider = AmountInServiceProvider;
    }

    public String getLasttCredit() {
        return LasttCredit;
    }

    public void setLasttCredit(String LasttCredit) {
        this.LasttCredit = LasttCredit;
    }

    public String getNewServiceId() {
        return NewServiceId;
    }

    public void setNewServiceId(String NewServiceId) {
        this.NewServiceId = NewServiceId;
    }

    public String getBalancePayable() {
        return BalancePayable;
    }

    public void setBalancePayable(String BalancePayable) {
        this.BalancePayable = BalancePayable;
    }

    public Double getEndUserPay() {
        return EndUserPay;
    }

    public void setEndUserPay(Double EndUserPay) {
        this.EndUserPay = EndUserPay;
    }

    @Override
    public String toString() {
        // Each Double is turned into text by concatenation, so 12.5 prints as 12.5, 3 prints as
        // 3.0, and an unset amount prints as null.
        return "ClassPojo [Response = " + Response + ", ServiceCost = " + ServiceCost + ", Message = " + Message + ", WillBeDeducted = " + WillBeDeducted + ", Obj = " + Obj + ", InvoiceIsPending = " + InvoiceIsPending + ", Commission = " + Commission + ", AmountInServiceProvider = " + AmountInServiceProvider + ", LasttCredit = " + LasttCredit + ", NewServiceId = " + NewServiceId + ", BalancePayable = " + BalancePayable + ", EndUserPay = " + EndUserPay + "]";
    }
}
