package com.pelvivio.as3client.parameters;

/**
 * Sort order for search results
 */
public enum EventSearchParameters$EVENTSORTVALUE
{
	/**
	 * Sort by date ascending
	 */
	date_asc,
	/**
	 * Sort by date descending
	 */
	date_desc,
	/**
	 * Sort by distance
	 */
	distance,
	/**
	 * Sort by relevance of search result
	 */
	relevance
};
