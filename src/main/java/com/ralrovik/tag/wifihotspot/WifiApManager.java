/*
 * Turns the device's Wi-Fi hotspot on or off and reads its state by calling WifiManager methods
 * looked up by name through reflection. Every reflective failure is logged through DebugLog and
 * mapped to a neutral answer: false when switching, WIFI_AP_STATE_FAILED when reading.
 */
package com.ralrovik.tag.wifihotspot;

import java.lang.reflect.Method;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.ralrovik.tag.log.DebugLog;

/**
 * Reaches the platform's Wi-Fi hotspot through WifiManager's hidden methods, by reflection.
 */
public class WifiApManager {
	private final WifiManager mWifiManager;

	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/** Turns the hotspot on with the given configuration, or off; false when the platform refuses. */
	public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		try {
			if (enabled) {
				// Station Wi-Fi is switched off before the hotspot is switched on; disabling the
				// hotspot does not turn it back on.
				mWifiManager.setWifiEnabled(false);
			}
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);
			return (Boolean) method.invoke(mWifiManager, wifiConfig, enabled);
		} catch (Exception e) {
			DebugLog.e("setWifiApEnabled: " + e);
			return false;
		}
	}

	/** The platform's states run from 10 (disabling) to 14 (failed), older ones from 0. */
	public WIFI_AP_STATE getWifiApState() {
		try {
			Method method = mWifiManager.getClass().getMethod("getWifiApState");
			int state = (Integer) method.invoke(mWifiManager);
			// Platform states from 10 up are shifted down by 10 to index the enum, so 13 becomes 3
			// and picks the fourth WIFI_AP_STATE constant.
			if (state >= 10) {
				state = state - 10;
			}
			// An index past the enum's end throws, lands in the catch and yields
			// WIFI_AP_STATE_FAILED.
			return WIFI_AP_STATE.class.getEnumConstants()[state];
		} catch (Exception e) {
			DebugLog.e("getWifiApState: " + e);
			return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
	}

	public boolean isWifiApEnabled() {
		return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
	}
}
