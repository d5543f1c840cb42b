/*
 * Stand-in for the crash-report service, which is not rebuilt here: it does nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
	/**
	 * This stub has an empty body, unlike Crashlytics, which starts crash reporting.
	 */
	public static void start(Context context) {
	}
}
