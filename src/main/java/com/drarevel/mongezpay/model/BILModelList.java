package com.drarevel.mongezpay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bill of a service-420 insurance enquiry, filled from the "BIL" array and handed to the
 * payment screen as a Parcelable list. Same keys as BillsEnquiry.BIL (NME, NUM, DUE, BNM, aVSA,
 * BillRefNumber), filled by hand instead of by Gson.
 */
public class BILModelList implements Parcelable {
    private String aVSA;
    private String BillRefNumber;
    private String bNM;
    private String dUE;
    private String nME;
    private String nUM;

    public BILModelList() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected BILModelList(Parcel in) {
        aVSA = in.readString();
        BillRefNumber = in.readString();
        bNM = in.readString();
        dUE = in.readString();
        nME = in.readString();
        nUM = in.readString();
    }

    public static final Creator<BILModelList> CREATOR = new Creator<BILModelList>() {
        @Override
        public BILModelList createFromParcel(Parcel in) {
            return new BILModelList(in);
        }

        @Override
        public BILModelList[] newArray(int size) {
            return new BILModelList[size];
        }
    };

    public void setaVSA(String aVSA) {
        this.aVSA = aVSA;
    }

    public void setBillRefNumber(String billRefNumber) {
        BillRefNumber = billRefNumber;
    }

    public void setbNM(String bNM) {
        this.bNM = bNM;
    }

    public String getdUE() {
        return dUE;
    }

    public void setdUE(String dUE) {
        this.dUE = dUE;
    }

    public String getnME() {
        return nME;
    }

    public void setnME(String nME) {
        this.nME = nME;
    }

    public void setnUM(String nUM) {
        this.nUM = nUM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(aVSA);
        parcel.writeString(BillRefNumber);
        parcel.writeString(bNM);
        parcel.writeString(dUE);
        parcel.writeString(nME);
        parcel.writeString(nUM);
    }
}
