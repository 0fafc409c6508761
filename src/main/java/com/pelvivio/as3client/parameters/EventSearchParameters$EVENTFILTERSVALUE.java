package com.pelvivio.as3client.parameters;

/**
	 * A set of predetermined filters.
	 */
public enum EventSearchParameters$EVENTFILTERSVALUE 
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
