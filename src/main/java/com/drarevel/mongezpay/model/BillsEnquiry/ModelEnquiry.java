/*
 * Holds the result of a bill enquiry as parsed by Gson, including a nested Obj, a DynamicList of
 * DynamicListItem and a list of BIL, and carries it between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must list the fields in the same order, and that order
 * differs from the field declarations: Obj is written after Description, not after WillBeDeducted.
 * Nested values are written through their own writeToParcel and rebuilt through their own CREATOR,
 * so a change to the parcel layout of Obj, DynamicListItem or BIL changes what this class reads
 * and writes.
 */
package com.drarevel.mongezpay.model.BillsEnquiry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelEnquiry implements Parcelable {

    @SerializedName("Message")
    private String Message;

    /**
     * A missing key leaves false, the same value a real false gives, so absence cannot be
     * detected; BalancePayable behaves the same way.
     */
    @SerializedName("InvoiceIsPending")
    private boolean InvoiceIsPending;

    @SerializedName("Commission")
    private String Commission;

    /**
     * Gson fills this field only when the JSON key is spelled exactly "LasttCredit"; the field
     * name itself plays no part in matching.
     */
    @SerializedName("LasttCredit")
    private String LasttCredit;

    @SerializedName("NewServiceId")
    private String NewServiceId;

    @SerializedName("Response")
    private String Response;

    @SerializedName("ServiceCost")
    private String ServiceCost;

    @SerializedName("WillBeDeducted")
    private String WillBeDeducted;

    /**
     * Parsed from a nested JSON object into Obj; stays null when the key is missing.
     */
    @SerializedName("Obj")
    private Obj Obj;

    @SerializedName("AmountInServiceProvider")
    private String AmountInServiceProvider;

    @SerializedName("CustomerName")
    private String CustomerName;

    @SerializedName("EndUserPay")
    private String EndUserPay;

    @SerializedName("NoteTheDateOfPayment")
    private String NoteTheDateOfPayment;

    @SerializedName("To")
    private String To;

    @SerializedName("From")
    private String From;

    @SerializedName("BalancePayable")
    private boolean BalancePayable;

    @SerializedName("ServiceType")
    private String ServiceType;

    @SerializedName("ProgramName")
    private String ProgramName;

    @SerializedName("Description")
    private String Description;

    @SerializedName("Notes")
    private String Notes;

    /**
     * Gson builds an ArrayList from the JSON array under "DynamicList"; a missing key leaves null.
     */
    @SerializedName("DynamicList")
    private ArrayList<DynamicListItem> dynamicList;

    @SerializedName("CPRID")
    private String CPRID;

    /**
     * Gson matches the key "BIL", not the field name bils.
     */
    @SerializedName("BIL")
    private ArrayList<BIL> bils;

    /**
     * Reads every value in the order writeToParcel writes it; each boolean comes back from a
     * single byte, where any non-zero byte gives true.
     */
    protected ModelEnquiry(Parcel in) {
        Message = in.readString();
        InvoiceIsPending = in.readByte() != 0;
        Commission = in.readString();
        LasttCredit = in.readString();
        NewServiceId = in.readString();
        Response = in.readString();
        ServiceCost = in.readString();
        WillBeDeducted = in.readString();
        AmountInServiceProvider = in.readString();
        CustomerName = in.readString();
        EndUserPay = in.readString();
        NoteTheDateOfPayment = in.readString();
        To = in.readString();
        From = in.readString();
        BalancePayable = in.readByte() != 0;
        ServiceType = in.readString();
        ProgramName = in.readString();
        Description = in.readString();
        // readParcelable first reads the class name that writeParcelable stored and uses this
        // class loader to find Obj; the fully qualified name refers to the Obj class, not the
        // field of the same name. A null Obj written earlier reads back as null.
        Obj = in.readParcelable(com.drarevel.mongezpay.model.BillsEnquiry.Obj.class.getClassLoader());
        Notes = in.readString();
        // A list written as null reads back as null, so a list missing from the JSON stays null
        // after the round trip; elements are rebuilt by DynamicListItem.CREATOR.
        dynamicList = in.createTypedArrayList(DynamicListItem.CREATOR);
        CPRID = in.readString();
        bils = in.createTypedArrayList(BIL.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Message);
        // Stores the boolean as one byte, 1 for true and 0 for false, which the constructor turns
        // back by comparing with 0.
        dest.writeByte((byte) (InvoiceIsPending ? 1 : 0));
        dest.writeString(Commission);
        dest.writeString(LasttCredit);
        dest.writeString(NewServiceId);
        dest.writeString(Response);
        dest.writeString(ServiceCost);
        dest.writeString(WillBeDeducted);
        dest.writeString(AmountInServiceProvider);
        dest.writeString(CustomerName);
        dest.writeString(EndUserPay);
        dest.writeString(NoteTheDateOfPayment);
        dest.writeString(To);
        dest.writeString(From);
        dest.writeByte((byte) (BalancePayable ? 1 : 0));
        dest.writeString(ServiceType);
        dest.writeString(ProgramName);
        dest.writeString(Description);
        // Writes Obj's class name before its fields so readParcelable can find the matching
        // CREATOR; the flags are passed on unchanged.
        dest.writeParcelable(Obj, flags);
        dest.writeString(Notes);
        // Writes each element with its own writeToParcel; a null list is written as a marker that
        // createTypedArrayList turns back into null.
        dest.writeTypedList(dynamicList);
        dest.writeString(CPRID);
        dest.writeTypedList(bils);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModelEnquiry> CREATOR = new Creator<ModelEnquiry>() {
        @Override
        public ModelEnquiry createFromParcel(Parcel in) {
            return new ModelEnquiry(in);
        }

        @Override
        public ModelEnquiry[] newArray(int size) {
            return new ModelEnquiry[size];
        }
    };

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public boolean getInvoiceIsPending() {
        return InvoiceIsPending;
    }

    public void setInvoiceIsPending(boolean invoiceIsPending) {
        InvoiceIsPending = invoiceIsPending;
    }

    public String getCommission() {
        return Commission;
    }

    public void setCommission(String commission) {
        Commission = commission;
    }

    public String getLasttCredit() {
        return LasttCredit;
    }

    public void setLasttCredit(String lasttCredit) {
        LasttCredit = lasttCredit;
    }

    public String getNewServiceId() {
        return NewServiceId;
    }

    public void setNewServiceId(String newServiceId) {
        NewServiceId = newServiceId;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public String getServiceCost() {
        return ServiceCost;
    }

    public void setServiceCost(String serviceCost) {
        ServiceCost = serviceCost;
    }

    public String getWillBeDeducted() {
        return WillBeDeducted;
    }

    public void setWillBeDeducted(String willBeDeducted) {
        WillBeDeducted = willBeDeducted;
    }

    public com.drarevel.mongezpay.model.BillsEnquiry.Obj getObj() {
        return Obj;
    }

    public void setObj(com.drarevel.mongezpay.model.BillsEnquiry.Obj obj) {
        Obj = obj;
    }

    public String getAmountInServiceProvider() {
        return AmountInServiceProvider;
    }

    public void setAmountInServiceProvider(String amountInServiceProvider) {
        AmountInServiceProvider = amountInServiceProvider;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getEndUserPay() {
        return EndUserPay;
    }

    public void setEndUserPay(String endUserPay) {
        EndUserPay = endUserPay;
    }

    public boolean getBalancePayable() {
        return BalancePayable;
    }

    public void setBalancePayable(boolean balancePayable) {
        BalancePayable = balancePayable;
    }

    /**
     * Returns the same field as getInvoiceIsPending, so either accessor reads the same flag.
     */
    public boolean isInvoiceIsPending() {
        return InvoiceIsPending;
    }

    public String getNoteTheDateOfPayment() {
        return NoteTheDateOfPayment;
    }

    public void setNoteTheDateOfPayment(String noteTheDateOfPayment) {
        NoteTheDateOfPayment = noteTheDateOfPayment;
    }

    /**
     * Returns the same field as getBalancePayable.
     */
    public boolean isBalancePayable() {
        return BalancePayable;
    }

    public String getTo() {
        return To;
    }

    public void setTo(String to) {
        To = to;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public String getServiceType() {
        return ServiceType;
    }

    public void setServiceType(String serviceType) {
        ServiceType = serviceType;
    }

    public String getProgramName() {
        return ProgramName;
    }

    public void setProgramName(String programName) {
        ProgramName = programName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getNotes() {
        return Notes;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this model and
     * what writeToParcel sends.
     */
    public ArrayList<DynamicListItem> getDynamicList() {
        return dynamicList;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public void setDynamicList(ArrayList<DynamicListItem> dynamicList) {
        this.dynamicList = dynamicList;
    }

    /**
     * CPRID and bils have getters but no setters, so only Gson or the Parcel constructor set them.
     */
    public String getCPRID() {
        return CPRID;
    }

    public ArrayList<BIL> getBils() {
        return bils;
    }

    @Override
    public String toString() {
        return "ModelEnquiry{" +
                "Message='" + Message + '\'' +
                ", InvoiceIsPending=" + InvoiceIsPending +
                ", Commission='" + Commission + '\'' +
                ", LasttCredit='" + LasttCredit + '\'' +
                ", NewServiceId='" + NewServiceId + '\'' +
                ", Response='" + Response + '\'' +
                ", ServiceCost='" + ServiceCost + '\'' +
                ", WillBeDeducted='" + WillBeDeducted + '\'' +
                ", AmountInServiceProvider='" + AmountInServiceProvider + '\'' +
                ", CustomerName='" + CustomerName + '\'' +
                ", EndUserPay='" + EndUserPay + '\'' +
                ", NoteTheDateOfPayment='" + NoteTheDateOfPayment + '\'' +
                ", To='" + To + '\'' +
                ", From='" + From + '\'' +
                ", BalancePayable=" + BalancePayable +
                ", ServiceType='" + ServiceType + '\'' +
                ", ProgramName='" + ProgramName + '\'' +
                ", Description='" + Description + '\'' +
                ", Obj=" + Obj +
                ", Notes='" + Notes + '\'' +
                ", dynamicList=" + dynamicList +
                ", CPRID='" + CPRID + '\'' +
                ", bils=" + bils +
                '}';
    }
}
