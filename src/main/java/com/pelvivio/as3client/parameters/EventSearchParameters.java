package com.pelvivio.as3client.parameters;

public class EventSearchParameters {

	/**
	 * A set of predetermined filters.
	 */
	public enum EVENTFILTERSVALUE
	{
		/**
		 * Events with registration open
		 */
		regOpen,
		/**
		 * Events with any registration option
		 */
		anyReg
	};

	/**
	 * Sort order for search results
	 */
	public enum EVENTSORTVALUE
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
}
