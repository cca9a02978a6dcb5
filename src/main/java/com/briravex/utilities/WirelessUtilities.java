package com.briravex.utilities;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class WirelessUtilities {
	/**
	 * The IPv4 address of the WiFi connection as text, or null when there is none.
	 */
	public static String getIpAddress(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The address comes as an int in network order, so its lowest byte is the first part.
		int address = manager.getConnectionInfo().getIpAddress();
		if (address == 0) return null;
		return String.format(Locale.US, "%d.%d.%d.%d", address & 0xff, (address >> 8) & 0xff, (address >> 16) & 0xff, (address >> 24) & 0xff);
	}
}
