/*
 * Holds the app key and secret as public static string constants.
 */
package com.beldator.common;

public class AppDelegate {

	static public final String APP_KEY = "YOUR_APP_KEY";
	static public final String APP_SECRET = "YOUR_APP_SECRET";

}
