/*
 * Parameters for the eventPassthrough action that always carry category=event. Instances come only
 * from the nested builder, since the constructor is private.
 */
package com.pelvivio.as3client.parameters;

import query.QueryParam;

public class EventPassthroughParameters extends ApiParameters
{
	public static class EventPassthroughParametersBuilder extends ApiParametersBuilder
	{
		public EventPassthroughParametersBuilder()
		{
			super(METHODNAMEVALUE.eventPassthrough.name());
			
			// Added right after the action entry, so the list holds action, then category, then
			// any caller params.
			params.add(new QueryParam("category", "event"));
		}

		@Override
		public EventPassthroughParameters build()
		{
			return new EventPassthroughParameters(this);
		}
	}
	
	private EventPassthroughParameters(EventPassthroughParametersBuilder builder)
	{
		super(builder);
	}

}
