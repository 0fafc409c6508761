/*
 * Base for request parameter objects. Subclasses fill baseUrl, queryString and params, and getUrl
 * joins the base URL, a '?' separator and the query string. The enum's constant names serve as
 * action values.
 */
package com.pelvivio.as3client.parameters;

import java.util.ArrayList;

public abstract class AS3Parameters
{
	protected String baseUrl;
	protected String queryString;
	protected ArrayList params;
		
	public String getBaseUrlWithQuery()
	{
		// Appends '?' to the stored baseUrl field itself, so later calls find it already there and
		// add no second one.
		if (!baseUrl.endsWith("?"))
			baseUrl += "?";
		return baseUrl;
	}
	
	public String getQueryString()
	{
		return queryString;
	}
	
	public String getUrl()
	{
		return getBaseUrlWithQuery() + getQueryString();
	}
	
	/**
	 * Each constant's name() is sent as the action value, as EventPassthroughParameters does with
	 * eventPassthrough.
	 */
	public static enum METHODNAMEVALUE
	{
		getArticleDetails,
		getArticles,
		getEventDetails,
		getEvents,
		eventPassthrough,
		articlePassthrough
	}
}
