/*
 * Wraps three String parameters for Gson. Their values are fixed by the constructor, and the class
 * has no accessors.
 */
package com.drarevel.mongezpay.model.HousingBank;

import com.google.gson.annotations.SerializedName;

public class Input_Param {
    @SerializedName("Param1")
    private String Param1;
    @SerializedName("Param2")
    private String Param2;
    @SerializedName("Param3")
    private String Param3;

    public Input_Param(String param1, String param2, String param3) {
        Param1 = param1;
        Param2 = param2;
        Param3 = param3;
    }

    @Override
    public String toString() {
        return "Input_Param{" +
                "Param1='" + Param1 + '\'' +
                ", Param2='" + Param2 + '\'' +
                ", Param3='" + Param3 + '\'' +
                '}';
    }
}
