/*
 * Describes one entry of the success list in AirchargeFile, with the same JSON keys as
 * FailurPaymentDataItem; Gson sets every field and only getters are exposed.
 */
package com.drarevel.mongezpay.model.AirChargeFile;

import com.google.gson.annotations.SerializedName;

public class SuccessPaymentDataItem {

	@SerializedName("Company")
	private String company;

	@SerializedName("Message")
	private String message;

	@SerializedName("Amount")
	private String amount;

	/**
	 * A missing Id key leaves the default 0.
	 */
	@SerializedName("Id")
	private int id;

	/**
	 * Unlike the failure item this is a String, so Gson turns a JSON number or boolean into its
	 * text, and a nested object under this key makes parsing throw.
	 */
	@SerializedName("InvoiceId")
	private String invoiceId;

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

	public String getInvoiceId() {
		return invoiceId;
	}

	public String getMobile() {
		return mobile;
	}

	@Override
	public String toString() {
		return
				"SuccessPaymentDataItem{" +
						"company = '" + company + '\'' +
						",message = '" + message + '\'' +
						",amount = '" + amount + '\'' +
						",id = '" + id + '\'' +
						",invoiceId = '" + invoiceId + '\'' +
						",mobile = '" + mobile + '\'' +
						"}";
	}
}
