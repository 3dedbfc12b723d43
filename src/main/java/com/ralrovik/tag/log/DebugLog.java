/*
 * Sends messages to android.util.Log under one fixed tag at error, debug, info or verbose level,
 * and drops every message when BuildConfig.DEBUG is false.
 */
package com.ralrovik.tag.log;

import android.util.Log;

import com.ralrovik.tag.BuildConfig;

/**
 * The app's log: writes through android.util.Log under one tag while BuildConfig.DEBUG.
 */
public class DebugLog {
	static final String TAG = "ralrovik.tag";

	public static void e(String msg) {
		if (BuildConfig.DEBUG) Log.e(TAG, msg);
	}

	public static void d(String msg) {
		if (BuildConfig.DEBUG) Log.d(TAG, msg);
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG) Log.i(TAG, msg);
	}

	public static void v(String msg) {
		if (BuildConfig.DEBUG) Log.v(TAG, msg);
	}
}
