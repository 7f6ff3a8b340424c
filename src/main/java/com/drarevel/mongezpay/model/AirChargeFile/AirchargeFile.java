/*
 * Holds a parsed response that splits payment results into two lists, one of
 * SuccessPaymentDataItem and one of FailurPaymentDataItem, together with a response string and a
 * message. Gson fills every field by reflection from the keys in @SerializedName, and only getters
 * are exposed. A key missing from the JSON leaves its field null, so check each list before
 * iterating it.
 */
package com.drarevel.mongezpay.model.AirChargeFile;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AirchargeFile {
	@SerializedName("FailurPaymentData")
	private List<FailurPaymentDataItem> failurPaymentData;

	@SerializedName("Response")
	private String response;

	@SerializedName("SuccessPaymentData")
	private List<SuccessPaymentDataItem> successPaymentData;

	@SerializedName("Message")
	private String message;

	public String getResponse() {
		return response;
	}

	public List<SuccessPaymentDataItem> getSuccessPaymentData() {
		return successPaymentData;
	}

	public  List<FailurPaymentDataItem> getFailurPaymentData() {
		return failurPaymentData;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString(){
		return
				"AirchargeFile{" +
						"response = '" + response + '\'' +
						",successPaymentData = '" + successPaymentData + '\'' +
						",failurPaymentData = '" + failurPaymentData + '\'' +
						",message = '" + message + '\'' +
						"}";
	}
}
