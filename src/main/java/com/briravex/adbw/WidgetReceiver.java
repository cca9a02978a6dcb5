/*
 * Turns ADB Wi-Fi state broadcasts and widget update requests into UPDATE_WIDGETS requests for
 * WidgetService.
 */
package com.briravex.adbw;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.briravex.utilities.LogUtilities;

public class WidgetReceiver extends AppWidgetProvider {
	@Override
	public void onReceive(Context context, Intent intent) {
		String iAction = intent.getAction();
		LogUtilities.show(this, String.format("Received event '%s'", iAction));
		// No widget ids are passed here, so WidgetService updates every widget of this provider.
		if (AdbStateBroadcastService.ACTION_ADB_WIFI_STATE_CHANGED.equals(iAction))
	    	context.startService(new Intent(context, WidgetService.class).setAction(WidgetService.ACTION_UPDATE_WIDGETS));
	    // super still runs so AppWidgetProvider passes standard widget broadcasts on to onUpdate
	    // and the other callbacks.
	    super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		LogUtilities.show(this, "Received widgets update request");
		// Passes the requested ids so only those widgets are redrawn.
		context.startService(new Intent(context, WidgetService.class).setAction(WidgetService.ACTION_UPDATE_WIDGETS).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds));
	}
}
