/*
 * Holds one entry of the BIL list in an enquiry response, parsed by Gson from the keys in
 * @SerializedName and passed between Android components as a Parcelable. writeToParcel writes the
 * six strings in a fixed order and the Parcel constructor reads them back in that same order, so
 * the two must change together. Setters let callers replace any value after parsing.
 */
package com.drarevel.mongezpay.model.BillsEnquiry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BIL implements Parcelable {

    @SerializedName("NME")
    private String NME;

    @SerializedName("NUM")
    private String NUM;

    @SerializedName("DUE")
    private String DUE;

    @SerializedName("BNM")
    private String BNM;

    @SerializedName("aVSA")
    private String aVSA;

    @SerializedName("BillRefNumber")
    private String BillRefNumber;

    /**
     * Reads each string in the order writeToParcel writes it; since all six are Strings, swapping
     * two reads would put one value into the other field without any error.
     */
    protected BIL(Parcel in) {
        NME = in.readString();
        NUM = in.readString();
        DUE = in.readString();
        BNM = in.readString();
        aVSA = in.readString();
        BillRefNumber = in.readString();
    }

    /**
     * Rebuilds BIL instances from a Parcel; ModelEnquiry passes it to createTypedArrayList to
     * restore its bils list.
     */
    public static final Creator<BIL> CREATOR = new Creator<BIL>() {
        @Override
        public BIL createFromParcel(Parcel in) {
            return new BIL(in);
        }

        @Override
        public BIL[] newArray(int size) {
            return new BIL[size];
        }
    };

    public String getNME() {
        return NME;
    }

    public void setNME(String NME) {
        this.NME = NME;
    }

    public String getNUM() {
        return NUM;
    }

    public void setNUM(String NUM) {
        this.NUM = NUM;
    }

    public String getDUE() {
        return DUE;
    }

    public void setDUE(String DUE) {
        this.DUE = DUE;
    }

    public String getBNM() {
        return BNM;
    }

    public void setBNM(String BNM) {
        this.BNM = BNM;
    }

    public String getaVSA() {
        return aVSA;
    }

    public void setaVSA(String aVSA) {
        this.aVSA = aVSA;
    }

    public String getBillRefNumber() {
        return BillRefNumber;
    }

    public void setBillRefNumber(String billRefNumber) {
        BillRefNumber = billRefNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(NME);
        parcel.writeString(NUM);
        parcel.writeString(DUE);
        parcel.writeString(BNM);
        parcel.writeString(aVSA);
        parcel.writeString(BillRefNumber);
    }

    @Override
    public String toString() {
        return "BIL{" +
                "NME='" + NME + '\'' +
                ", NUM='" + NUM + '\'' +
                ", DUE='" + DUE + '\'' +
                ", BNM='" + BNM + '\'' +
                ", aVSA='" + aVSA + '\'' +
                ", BillRefNumber='" + BillRefNumber + '\'' +
                '}';
    }
}
