/*
 * Toggles ADB over Wi-Fi by restarting the adbd daemon with root privileges. Each start request
 * makes the service the owner of a static handler, which posts a toggle message. The toggle asks
 * Main for a root shell, with this service as the listener. Once root is granted, adbd is stopped,
 * its TCP port property is set and adbd is started again. The outcome is shown in a toast and
 * passed to AdbStateBroadcastService, and then the service stops itself.
 */
package com.briravex.adbw;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.briravex.utilities.EnhancedHandler;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.ShellProcess;

import java.util.ArrayList;
import java.util.List;

public class MainService extends Service implements Main.OnRootPermissionsListener {
	private static final String ADB_START_COMMAND = "start adbd";
	private static final String ADB_STOP_COMMAND = "stop adbd";
	private static final String SET_ADB_SERVER_PORT = "setprop service.adb.tcp.port %s";
	private static final String ADB_SERVER_PROCESS_NAME = "adbd";

	/**
	 * Created once and shared by every instance of the service; each instance becomes its owner in
	 * onStartCommand and releases it in onDestroy.
	 */
	private static MainServiceHandler iHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		if (iHandler == null) iHandler = new MainServiceHandler();
		LogUtilities.show(this, "Service created");
	}

	@Override
	public void onDestroy() {
		iHandler.unsetOwner(this);
		LogUtilities.show(this, "Service destroyed");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The handler answers an owner assignment in onOwnerAssigned by queuing the toggle
		// message, so each start request leads to one toggle attempt.
		iHandler.setOwner(this);
		return START_NOT_STICKY;
	}

	@Override
	public void onRootPermissionsGranted() {
		LogUtilities.show(this, "Root privileges acquired");
		boolean iSucceeded = false;

		ShellProcess.ShellProcessExecutor iShellProcessExecutor = Main.getInstance().getShellProcessExecutor();
		String iCurrentPort = AdbStateBroadcastService.getPort(this);
		LogUtilities.show(this, "Trying to stop ADB server");
		iShellProcessExecutor.execute(ADB_STOP_COMMAND);
		String iPort = null;
		// The direction comes from the current port. A standard port counts as Wi-Fi ADB off, so
		// the configured port (the preference or its default) is applied; any other port switches
		// back to the stock port.
		if (AdbStateBroadcastService.isStandardPort(iCurrentPort))
			iPort = ApplicationPreferences.getString(this, "connection-port-preference", ApplicationPreferences.ADB_WIFI_PORT_DEFAULT);
		else iPort = AdbStateBroadcastService.ADB_STOCK_PORT;
		LogUtilities.show(this, String.format("Trying to start ADB server at port %s", iPort));
		List<String> iCommands = new ArrayList<String>();
		iCommands.add(String.format(SET_ADB_SERVER_PORT, iPort));
		iCommands.add(ADB_START_COMMAND);
		// Success needs both a true result from execute and no error output; on failure the
		// broadcast service receives a null port.
		if ((iShellProcessExecutor.execute(iCommands)) && (iShellProcessExecutor.getErrorOutput() == null)) {
			iSucceeded = true;
			LogUtilities.show(this, String.format("ADBW server started at port %s", iPort));
		} else LogUtilities.show(this, String.format("Can't start ADBW server at port %s", iPort));
		Toast.makeText(this, (iSucceeded ? R.string.adb_service_restart_success : R.string.adb_service_restart_error), Toast.LENGTH_LONG).show();
		startService(new Intent(this, AdbStateBroadcastService.class).putExtra(AdbStateBroadcastService.EXTRA_PORT, (iSucceeded ? iPort : null)));
		stopSelf();
	}

	@Override
	public void onRootPermissionsDenied() {
		LogUtilities.show(this, "Can't acquire root privileges");
		stopSelf();
	}

	private void toggleState() {
		LogUtilities.show(this, "Trying to toggle ADBW state");
		Main.getInstance().startShellProcess(this);
	}

	public static void toggleState(Context context) {
		context.startService(new Intent(context, MainService.class));
	}

	public static void onBootCompleted(Context context) {
		// Only switches Wi-Fi ADB on at boot: the toggle runs only when the preference allows it
		// and the port is still standard, since otherwise toggling would turn it off.
		if ((ApplicationPreferences.getBoolean(context, "connect-on-boot", ApplicationPreferences.CONNECT_ON_BOOT_DEFAULT)) &&
				(AdbStateBroadcastService.isStandardPort(AdbStateBroadcastService.getPort(context)))) toggleState(context);
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// MainServiceHandler class
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	
	private static class MainServiceHandler extends EnhancedHandler {
		private static final int TOGGLE_STATE = 1;
		
		@Override
		public void onHandleMessage(Message message) {
			// Runs toggleState on the current owner; onOwnerUnassigned removes any pending toggle
			// so none reaches a destroyed service.
			if (message.what == TOGGLE_STATE) ((MainService) getOwner()).toggleState();
		}

		@Override
		public void onOwnerAssigned() {
			sendEmptyMessage(TOGGLE_STATE);
		}

		@Override
		public synchronized void onOwnerUnassigned() {
			removeMessages(TOGGLE_STATE);
		}
	}
}
