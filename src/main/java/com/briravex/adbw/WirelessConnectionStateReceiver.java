/*
 * Starts AdbStateBroadcastService, with no port extra, whenever the Wi-Fi network state changes;
 * any other broadcast is only logged.
 */
package com.briravex.adbw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.briravex.utilities.LogUtilities;

public class WirelessConnectionStateReceiver extends BroadcastReceiver {
    @Override
	public void onReceive(Context context, Intent intent) {
    	String iAction = intent.getAction();
	    LogUtilities.show(this, String.format("Received event %s", iAction));
    	if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(iAction))
	    	context.startService(new Intent(context, AdbStateBroadcastService.class));
	}
}
