/*
 * Holds one record as seven String fields, each read and written only through its own getter and
 * setter, with toString listing them all on one line. No value is parsed or checked, so a setter
 * accepts null or any text, and the getter returns it unchanged.
 */
package com.drarevel.mongezpay.model.ChargeCards;

public class CardCollection {
	private String Response;

	private String ChargeCode;

	/**
	 * Kept as text, so nothing here checks that it is numeric. A caller that needs a number must
	 * parse it and handle a failed parse.
	 */
	private String NumberOfCount;

	private String Message;

	private String CardSerial;

	private String OperationNumber;

	private String InvoiceId;

	public String getResponse ()
	{
		return Response;
	}

	public void setResponse (String Response)
	{
		this.Response = Response;
	}

	public String getChargeCode ()
	{
		return ChargeCode;
	}

	public void setChargeCode (String ChargeCode)
	{
		this.ChargeCode = ChargeCode;
	}

	public String getNumberOfCount ()
	{
		return NumberOfCount;
	}

	public void setNumberOfCount (String NumberOfCount)
	{
		this.NumberOfCount = NumberOfCount;
	}

	public String getMessage ()
	{
		return Message;
	}

	public void setMessage (String Message)
	{
		this.Message = Message;
	}

	public String getCardSerial ()
	{
		return CardSerial;
	}

	public void setCardSerial (String CardSerial)
	{
		this.CardSerial = CardSerial;
	}

	public String getOperationNumber ()
	{
		return OperationNumber;
	}

	public void setOperationNumber (String OperationNumber)
	{
		this.OperationNumber = OperationNumber;
	}

	public String getInvoiceId ()
	{
		return InvoiceId;
	}

	public void setInvoiceId (String InvoiceId)
	{
		this.InvoiceId = InvoiceId;
	}

	@Override
	public String toString()
	{
		return "ClassPojo [Response = "+Response+", ChargeCode = "+ChargeCode+", NumberOfCount = "+NumberOfCount+", Message = "+Message+", CardSerial = "+CardSerial+", OperationNumber = "+OperationNumber+", InvoiceId = "+InvoiceId+"]";
	}
}
