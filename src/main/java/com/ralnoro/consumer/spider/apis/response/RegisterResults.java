/*
 * Response type for a registration call, built on the shared results base and declaring an
 * abstract nested Registration type.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.rest.BaseResults;

public class RegisterResults extends BaseResults 
{

	private Registration registerAndroid;

	public RegisterResults() {
	}

	public RegisterResults(Registration registerAndroid) {
	}

	public Registration getRegisterAndroid() {
		return null;
	}

	public void setRegisterAndroid(Registration registerAndroid) {
	}

	@Override
	public String toString() {
		// The base class's own string form is appended after the closing brace.
		return "RegisterResults{" +
				"registerAndroid=" + null +
				"} " + super.toString();
	}

	public abstract static class Registration
	{
		
	}

}
