package com.novoda.oyster.application;

/**
 * Holds the analytics identifier and the BugSense key used at startup.
 */
public class Constants {
	
	public final static String ANALYTICS_UID = "YOUR_ANALYTICS_UID";
	public final static String BUGSENSE_KEY = "YOUR_BUGSENSE_KEY";

}
