/*
 * Draws the home-screen widgets and handles their taps on the IntentService worker thread. An
 * update request reads the ADB port to decide whether Wi-Fi ADB is on, and looks up the IP address
 * only in that case. It then redraws either the requested widgets or all of them. A tap is passed
 * on to MainService.toggleState.
 */
package com.briravex.adbw;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;

import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.WirelessUtilities;

public class WidgetService extends IntentService {
	public static final String ACTION_UPDATE_WIDGETS = WidgetService.class.getName() + ".UPDATE_WIDGETS";
	public static final String ACTION_TOGGLE_STATE = WidgetService.class.getName() + ".TOGGLE_STATE";
    /**
     * Fixed request code shared by all widgets, so every widget reuses one PendingIntent,
     * refreshed through FLAG_UPDATE_CURRENT.
     */
    private static final int PENDING_INTENT_ID = 10001;

	public WidgetService(String name) { super(name); }
    public WidgetService() { this(WidgetService.class.getName());}

	private void updateWidget(AppWidgetManager appWidgetManager, int appWidgetId, boolean adb_wifi_enabled, String ip_address) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
	    views.setOnClickPendingIntent(R.id.layout, PendingIntent.getService(this, PENDING_INTENT_ID, new Intent(this, getClass()).setAction(ACTION_TOGGLE_STATE), PendingIntent.FLAG_UPDATE_CURRENT));
		// Three icon states: on with an IP, on without an IP (Wi-Fi down), and off. The text shows
		// the IP only in the first case and the app name otherwise.
		if (adb_wifi_enabled) views.setImageViewResource(R.id.icon, (ip_address == null ? R.drawable.ic_adb_on_but_wifi_off_widget : R.drawable.ic_adb_on_widget));
		else views.setImageViewResource(R.id.icon, R.drawable.ic_adb_off_widget);
		views.setTextViewText(R.id.text, (((! adb_wifi_enabled) || (ip_address == null)) ? getString(R.string.app_name) : ip_address));
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private void updateWidgets(Intent intent, boolean adb_wifi_enabled, String ip_address) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
    	int[] appWidgetIds = null;
    	// Ids carried by the intent take priority; otherwise every widget of WidgetReceiver is
    	// looked up. A null or empty array updates nothing.
    	if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
    	else appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WidgetReceiver.class));
    	if ((appWidgetIds != null) && (appWidgetIds.length != 0))
    		for (int appWidgetId : appWidgetIds) updateWidget(appWidgetManager, appWidgetId, adb_wifi_enabled, ip_address);
	}

	private void updateWidgets(Intent intent) {
	    // A non-standard port counts as Wi-Fi ADB enabled.
	    boolean iEnabled = (! AdbStateBroadcastService.isStandardPort(AdbStateBroadcastService.getPort(this)));
	    updateWidgets(intent, iEnabled, (iEnabled ? WirelessUtilities.getIpAddress(this) : null));
    }

	private void onWidgetClick(Intent intent) {
		MainService.toggleState(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String iAction = intent.getAction();
		LogUtilities.show(this, String.format("Received event '%s'", iAction));
		if (ACTION_TOGGLE_STATE.equals(iAction)) onWidgetClick(intent);
		else if (ACTION_UPDATE_WIDGETS.equals(iAction)) updateWidgets(intent);
	}
}
