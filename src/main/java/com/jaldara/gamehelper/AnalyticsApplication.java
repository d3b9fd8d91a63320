/*
 * Creates one Google Analytics instance and one tracker when the process starts, and hands both
 * out through static getters. The getters return null until onCreate has run, so callers must not
 * use them before the Application is created.
 */
package com.jaldara.gamehelper;

import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends MultiDexApplication {
	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	private static final String KKINSTALLER_ANALYTICS = "UA-XXXXXXXX-X";

	public static GoogleAnalytics getanalytics() {
		return analytics;
	}

	public static Tracker gettracker() {

		return tracker;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance needs a Context, so setup happens here rather than in static field
		// initialisers.
		analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker(KKINSTALLER_ANALYTICS);

		tracker.enableExceptionReporting(true);

		tracker.enableAdvertisingIdCollection(true);

		tracker.enableAutoActivityTracking(true);
	}

}
