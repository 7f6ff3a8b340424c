/*
 * Groups a response and type string with a list of CardList entries, all exposed through plain
 * getters and setters.
 */
package com.drarevel.mongezpay.model.ChargeCards.CardsList;

import java.util.ArrayList;

public class ChargeCards {
	private String Response;

	private String Type;

	private ArrayList<CardList> CardList;

	public String getResponse ()
	{
		return Response;
	}

	public void setResponse (String Response)
	{
		this.Response = Response;
	}

	public String getType ()
	{
		return Type;
	}

	public void setType (String Type)
	{
		this.Type = Type;
	}

	public ArrayList<CardList> getCardList ()
	{
		return CardList;
	}

	public void setCardList (ArrayList<CardList> CardList)
	{
		this.CardList = CardList;
	}

	@Override
	public String toString()
	{
		// The list is rendered through ArrayList's own toString, which calls each entry's
		// toString; an unset list prints as null.
		return "ClassPojo [Response = "+Response+", Type = "+Type+", CardList = "+CardList+"]";
	}
}
