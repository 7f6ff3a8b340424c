/*
 * Holds one value and name pair from the DynamicList of an enquiry response. It implements both
 * Parcelable and Serializable, so it can go into an Intent or Bundle either way. The public no-arg
 * constructor and the setters let code build items without JSON.
 */
package com.drarevel.mongezpay.model.BillsEnquiry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DynamicListItem implements Parcelable, java.io.Serializable {

    /**
     * Gson matches keys case-sensitively, so this key must arrive as lower-case "value" while the
     * other is "Name".
     */
    @SerializedName("value")
    private String value;

    @SerializedName("Name")
    private String name;

    public DynamicListItem() {
    }

    /**
     * Reads value before name, the same order writeToParcel writes them.
     */
    protected DynamicListItem(Parcel in) {
        value = in.readString();
        name = in.readString();
    }

    public static final Creator<DynamicListItem> CREATOR = new Creator<DynamicListItem>() {
        @Override
        public DynamicListItem createFromParcel(Parcel in) {
            return new DynamicListItem(in);
        }

        @Override
        public DynamicListItem[] newArray(int size) {
            return new DynamicListItem[size];
        }
    };

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(value);
        parcel.writeString(name);
    }

    @Override
    public String toString() {
        return "DynamicListItem{" +
                "value='" + value + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
