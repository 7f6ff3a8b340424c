package com.drarevel.mongezpay.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of transformationCredit. The server answers with a status text only:
 * "Done Transformation" on success, "tookeen not found" for a rejected token.
 */
public class ModelConvertCredit {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ModelConvertCredit{" +
                "status='" + status + '\'' +
                '}';
    }
}
