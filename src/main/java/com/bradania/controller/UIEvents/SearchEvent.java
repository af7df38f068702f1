/*
 * Carries a query string; getName wraps it, so the query cats gives
 * SearchButtonSelectedEvent(cats), while getQuery returns it bare.
 */
package com.bradania.controller.UIEvents;

public class SearchEvent implements UIEvent{

	private String mySearchString;
	
	public SearchEvent(String searchString)
	{
		mySearchString = searchString;
	}
	
	public String getQuery()
	{
		return this.mySearchString;
	}
	
	@Override
	public String getName()
	{
		return "SearchButtonSelectedEvent(" + mySearchString + ")";
	}
}
