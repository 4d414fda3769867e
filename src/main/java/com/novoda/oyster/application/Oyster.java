/*
 * On creation, the application stores itself in a static field, starts a BugSense session, creates
 * one shared OysterHttpClient and schedules recurring balance updates unless a matching broadcast
 * is already pending. It also records whether a network is connected. getInstance and
 * getHttpClient return null until onCreate has run. isConnected keeps the value found at startup
 * until setConnected overwrites it.
 */
package com.novoda.oyster.application;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bugsense.trace.BugSenseHandler;
import com.novoda.oyster.util.TimedBalanceUpdateManager;

import scraper.OysterHttpClient;

public class Oyster extends Application {
	
	private static Oyster instance;
	public static final String PACKAGE_NAME = "com.novoda.oyster"; 
	
	private static OysterHttpClient httpClient;
	
	private boolean isConnected;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		BugSenseHandler.initAndStartSession(getApplicationContext(), Constants.BUGSENSE_KEY);
		
		httpClient = new OysterHttpClient();
		initRecurringUpdates();
		setupConnectivity();
	}
	
	private void initRecurringUpdates() {
		if (!updatesAreRunning()){
			new TimedBalanceUpdateManager().startRecurringUpdates(this); 
		}
	}

	private boolean updatesAreRunning() {
		// With FLAG_NO_CREATE, getBroadcast returns null when no matching pending intent exists. A
		// non-null result therefore means a schedule with this exact action and request code 0
		// already exists.
		Intent intent = new Intent("com.novoda.oysterzip.util.TimeBalanceUpdateManager.ACTION_CLOCK_UPDATE6");
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;
	}
	
	public static Oyster getInstance() {
		return instance;
	}
	
	private void setupConnectivity() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network, or one that is neither connected nor connecting, gives false.
		isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	
	public boolean isConnected() {
		return isConnected;
	}
	
	public static OysterHttpClient getHttpClient() {
		return httpClient;
	}
	
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

}
