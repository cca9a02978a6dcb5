/*
 * Works out whether ADB is listening over TCP, announces the result to the app, and keeps a
 * status-bar notification in step with it. Each intent handled by the IntentService worker thread
 * gets a port, either from the caller's extra or from a shell getprop query. broadcastState then
 * turns that port into an active flag plus host and port extras and sends the
 * ADB_WIFI_STATE_CHANGED broadcast. The notification is shown only while the main activity is not
 * running. It shares one id, so showing, updating and cancelling it all act on the same entry.
 */
package com.briravex.adbw;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.ShellProcess;
import com.briravex.utilities.WirelessUtilities;

public class AdbStateBroadcastService extends IntentService {
    public static final String ACTION_ADB_WIFI_STATE_CHANGED = AdbStateBroadcastService.class.getName() + ".ADB_WIFI_STATE_CHANGED";
    public static final String EXTRA_IS_ACTIVE = "is-active";
    public static final String EXTRA_PORT = "port";
    public static final String EXTRA_HOST = "host";

    private static final String GET_ADB_SERVER_PORT = "getprop service.adb.tcp.port";

    /**
     * One id is used for notify, cancel and the PendingIntent request code, so a new notification
     * replaces the old one.
     */
    private static final int NOTIFICATION_ID = 9999;

    public static final String ADB_STOCK_PORT = "0";
    
    public AdbStateBroadcastService() {
        super(AdbStateBroadcastService.class.getName());
    }

    public AdbStateBroadcastService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String port;
        LogUtilities.show(this, "Trying to broadcast ADBWiFi state");
        // A caller that already knows the port skips the shell round trip. A null extra still
        // counts as inactive further down.
        if (intent.hasExtra(EXTRA_PORT)) port = intent.getStringExtra(EXTRA_PORT);
        else port = getPort(this);
        if (port == null) LogUtilities.show(this, "ADBW isn't running");
        else LogUtilities.show(this, String.format("ADBW is running at port %s", port));
        broadcastState(this, port);
    }

    private static void hideNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    private static void showNotification(Context context, String message) {
        // Both gates must pass: the activity is not in front, and the user setting, read with its
        // default, is on.
        if (!MainActivity.isRunning() && ApplicationPreferences.getBoolean(context, "show-notification", ApplicationPreferences.SHOW_NOTIFICATION_DEFAULT)) {
            Notification.Builder builder = new Notification.Builder(context);
            // A value of 0 turns off the default sound, vibration and lights for this status
            // notification.
            builder.setDefaults(0);
            builder.setSmallIcon(R.drawable.stat_sys_adb);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(message);
            builder.setTicker(message);
            builder.setAutoCancel(true);
            // Ongoing keeps the notification from being swiped away, while auto-cancel still
            // removes it once it is tapped.
            builder.setOngoing(true);
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private static void broadcastState(Context context, String port) {
        // For example, "0" gives false: the notification is cancelled and is-active=false is
        // broadcast. "5555" with a known IP gives true and shows the notification.
        boolean state = !AdbStateBroadcastService.isStandardPort(port);
        Intent intent = new Intent(ACTION_ADB_WIFI_STATE_CHANGED);
        intent.putExtra(EXTRA_IS_ACTIVE, state);
        boolean hideNotification = true;
        if (state) {
            String host = WirelessUtilities.getIpAddress(context);
            intent.putExtra(EXTRA_HOST, host).putExtra(EXTRA_PORT, port);
            // With no IP address the extras still go out (host is null), but no notification is
            // shown and any old one is cancelled.
            if (host != null) {
                int resource = (ApplicationPreferences.ADB_PROTOCOL_PORT_DEFAULT.equals(port) ? R.string.connected_to_default_port : R.string.connected);
                showNotification(context, context.getString(resource, host, port));
                hideNotification = false;
            }
        }
        if (hideNotification) hideNotification(context);
        context.sendBroadcast(intent);
    }

    /**
     * A null, empty or ADB_STOCK_PORT value counts as the default USB-only state. Any other string
     * counts as TCP mode.
     */
    public static boolean isStandardPort(String port) {
        if (port == null) return true;
        if (port.isEmpty()) return true;
        if (port.equals(ADB_STOCK_PORT)) return true;
        return false;
    }

    /**
     * Class-level synchronization runs one shell query at a time. The result is null when
     * connecting fails, the command fails, or anything appears on stderr.
     */
    synchronized public static String getPort(Context context) {
        ShellProcess shellProcess = new ShellProcess(context, ShellProcess.RootMode.ROOT_NOT_NEEDED);
        if (shellProcess.connect()) {
            ShellProcess.ShellProcessExecutor shellProcessExecutor = shellProcess.getShellProcessExecutor();
            if (shellProcessExecutor.execute(GET_ADB_SERVER_PORT))
                if (shellProcessExecutor.getErrorOutput() == null) return shellProcessExecutor.getStandardOutput();
        }
        return null;
    }

    public static void onMainActivityCreated(Context context) {
        hideNotification(context);
    }

    public static void onMainActivityDestroyed(Context context) {
        // An intent with no port extra makes onHandleIntent query the port afresh and rebroadcast,
        // so the notification can come back once the activity is gone.
        context.startService(new Intent(context, AdbStateBroadcastService.class));
    }
}
