package com.drarevel.mongezpay.model.ChargeCards.CardsList;

/**
 * One card value of the GetNewCard reply: Key is the value shown to the agent and Value the code
 * sent with it (the cType for the card types that have one).
 */
public class CardList {
	private String Key;

	private String Value;

	@Override
	public String toString()
	{
		return "ClassPojo [Key = "+Key+", Value = "+Value+"]";
	}
}
