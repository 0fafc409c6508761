/*
 * Builds API request parameters. A subclass builder seeds the action, callers add name/value pairs
 * and a base URL, and build() hands the builder to a constructor that turns the list into a query
 * string once.
 */
package com.pelvivio.as3client.parameters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import query.QueryParam;
import querystring.QueryStringBuilder;

public abstract class ApiParameters extends AS3Parameters
{
	public static abstract class ApiParametersBuilder
	{
		protected ArrayList params;
		private String baseUrl;
		private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		protected ApiParametersBuilder(String methodName)
		{
			// Every list starts with the action entry, so it always precedes caller-added params.
			this.params = new ArrayList();
			params.add(new QueryParam("action", methodName));
		}
		
		public ApiParametersBuilder addIntParam(String name, int value)
		{
			// The int is turned into text, so 42 becomes "42".
			return addParam(name, String.valueOf(value));
		}
		
		public ApiParametersBuilder addAppName(String value)
		{
			params.add(new QueryParam("appName", value));
			return this;
		}
				
		public ApiParametersBuilder addBooleanParam(String name, boolean value)
		{
			// The boolean becomes "true" or "false".
			return addParam(name, String.valueOf(value));
		}
		
		/**
		 * Add a generic parameter to the parameter list
		 * 
		 * @param name The name of the parameter
		 * @param value The value of the parameter
		 * @return this builder
		 */
		public ApiParametersBuilder addParam(String name, String value)
		{
			params.add(new QueryParam(name, value));
			return this;
		}
		
		public ApiParametersBuilder setBaseUrl(String baseUrl)
		{
			this.baseUrl = baseUrl;
			
			return this;
		}

		public abstract ApiParameters build();
	}
	
	protected ApiParameters(ApiParametersBuilder builder)
	{
		// The builder's list object itself is kept, but the query string is built only here.
		// Params added to the builder afterwards show up in params but not in queryString.
		this.params = builder.params;
		this.queryString = QueryStringBuilder.build(params);
		// baseUrl stays null unless setBaseUrl was called, and getBaseUrlWithQuery dereferences
		// it.
		this.baseUrl = builder.baseUrl;
	}

}
