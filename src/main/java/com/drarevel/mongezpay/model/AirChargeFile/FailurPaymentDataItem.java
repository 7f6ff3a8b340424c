/*
 * Describes one entry of the failure list in AirchargeFile; Gson sets every field, only getters
 * are exposed, and toString prints all six values for logging.
 */
package com.drarevel.mongezpay.model.AirChargeFile;

import com.google.gson.annotations.SerializedName;

// class object of Failure payments
public class FailurPaymentDataItem {

	@SerializedName("Company")
	private String company;

	@SerializedName("Message")
	private String message;

	@SerializedName("Amount")
	private String amount;

	/**
	 * A missing Id key leaves the default 0, which looks the same as a real id of 0.
	 */
	@SerializedName("Id")
	private int id;

	/**
	 * Declared as Object, so Gson stores whatever JSON type arrives: null, a String, a Double for
	 * any number, or a map for a nested object; check the type before casting.
	 */
	@SerializedName("InvoiceId")
	private Object invoiceId;

	@SerializedName("Mobile")
	private String mobile;

	public String getCompany() {
		return company;
	}

	public String getMessage() {
		return message;
	}

	public String getAmount() {
		return amount;
	}

	public int getId() {
		return id;
	}

	public Object getInvoiceId() {
		return invoiceId;
	}

	public String getMobile() {
		return mobile;
	}

	@Override
	public String toString() {
		return
				"FailurPaymentDataItem{" +
						"company = '" + company + '\'' +
						",message = '" + message + '\'' +
						",amount = '" + amount + '\'' +
						",id = '" + id + '\'' +
						",invoiceId = '" + invoiceId + '\'' +
						",mobile = '" + mobile + '\'' +
						"}";
	}
}
