/*
 * Tests switching adb over WiFi and everything that reports its state: the toggled service, the
 * state broadcast, the notification, the widget, the boot and WiFi receivers, and handler
 * ownership. Device properties live as files in DEVICE, so creating a file or folder there sets up
 * the device, and getProperty reads back what the app's commands set. Services are not run by the
 * framework; each test takes the started intent with nextStarted and drives onHandleIntent or
 * startCommand itself.
 */
package com.briravex.adbw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravex.utilities.EnhancedHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainServiceTest extends DeviceTest {
	/**
	 * Runs the toggle as Android would: the service that toggleState starts, until it stops.
	 */
	private MainService toggle() throws Exception {
		// toggleState only queues a start, so the intent is taken back and run under a
		// ServiceController.
		MainService.toggleState(app);
		Intent intent = nextStarted(MainService.class);
		// Flags 0 and start id 1, as for a first plain start.
		ServiceController<MainService> controller = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
		// The root shell answers from a background thread, so the looper is idled until the
		// service calls stopSelf.
		waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		return controller.get();
	}

	@Test
	public void toggleSwitchesAdbOverWifiOnAndOff() throws Exception {
		setWifiAddress("10.0.2.15");
		// Each port is switched on and then off, so the second pass starts from the off state the
		// first pass leaves behind.
		for (String port : new String[]{"5555", "5037"}) {
			ApplicationPreferences.putString(app, "connection-port-preference", port);
			toggle();
			// Switching on must write the chosen port and report adbd running.
			assertEquals(port, getProperty("service.adb.tcp.port"));
			assertEquals("running", getProperty("init.svc.adbd"));
			assertEquals(app.getString(R.string.adb_service_restart_success), ShadowToast.getTextOfLatestToast());
			Intent state = broadcastState();
			assertEquals(AdbStateBroadcastService.ACTION_ADB_WIFI_STATE_CHANGED, state.getAction());
			assertTrue(state.getBooleanExtra(AdbStateBroadcastService.EXTRA_IS_ACTIVE, false));
			assertEquals("10.0.2.15", state.getStringExtra(AdbStateBroadcastService.EXTRA_HOST));
			assertEquals(port, state.getStringExtra(AdbStateBroadcastService.EXTRA_PORT));

			toggle();
			// Off writes "0", which isStandardPort treats as off.
			assertEquals("0", getProperty("service.adb.tcp.port"));
			assertFalse(broadcastState().getBooleanExtra(AdbStateBroadcastService.EXTRA_IS_ACTIVE, true));
		}
	}

	@Test
	public void refusedRootChangesNothing() throws Exception {
		// The su-denied file makes su refuse. The service must still stop itself, and it sets no
		// property, shows no toast and starts no state run.
		new File(DEVICE, "su-denied").createNewFile();
		MainService service = toggle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(getProperty("service.adb.tcp.port"));
		assertNull(ShadowToast.getLatestToast());
		assertNull(nextStarted(AdbStateBroadcastService.class));
	}

	@Test
	public void errorOutputCountsAsFailure() throws Exception {
		// setprop can't write the property over a folder and complains on stderr.
		new File(DEVICE, "service.adb.tcp.port").mkdir();
		// setprop fails over the folder, so output on stderr alone must give the error toast and
		// an inactive state.
		toggle();
		assertEquals(app.getString(R.string.adb_service_restart_error), ShadowToast.getTextOfLatestToast());
		assertFalse(broadcastState().getBooleanExtra(AdbStateBroadcastService.EXTRA_IS_ACTIVE, true));
	}

	@Test
	public void standardPortsMeanOff() {
		// null, empty and "0" all count as adb not on TCP, while a set port such as 5555 counts as
		// on.
		for (String port : new String[]{null, "", "0"}) assertTrue(AdbStateBroadcastService.isStandardPort(port));
		assertFalse(AdbStateBroadcastService.isStandardPort("5555"));
	}

	@Test
	public void handlerServesOnlyItsCurrentOwner() {
		final int[] handled = {0};
		EnhancedHandler handler = new EnhancedHandler() {
			@Override
			protected void onHandleMessage(Message message) { handled[0]++; }
		};
		// With no owner set, the message is dropped and not handled.
		handler.handleMessage(handler.obtainMessage(1));
		assertEquals(0, handled[0]);
		Context first = new ContextWrapper(app), second = new ContextWrapper(app);
		handler.setOwner(first);
		handler.setOwner(second);
		// Unsetting an owner that was already replaced leaves the newer one in place, so the
		// handler still handles messages.
		handler.unsetOwner(first);
		assertTrue(handler.hasOwner());
		handler.handleMessage(handler.obtainMessage(1));
		assertEquals(1, handled[0]);
	}

	private View updateWidget(int id) {
		// Runs the widget update directly and returns the views the widget manager holds for that
		// widget id.
		Intent update = new Intent(app, WidgetService.class).setAction(WidgetService.ACTION_UPDATE_WIDGETS);
		Robolectric.buildService(WidgetService.class, update).create().get().onHandleIntent(update);
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
	}

	private static int iconOf(View widget) {
		// Compares the drawable's source resource id, since drawables themselves cannot be
		// compared directly.
		return shadowOf(((ImageView) widget.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void widgetShowsStateAndTogglesOnTap() throws Exception {
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetReceiver.class, R.layout.widget);
		View widget = updateWidget(id);
		// No port gives the off icon with the app name. A port without WiFi gives the
		// on-but-WiFi-off icon. Both together give the on icon and the address as the text.
		assertEquals(R.drawable.ic_adb_off_widget, iconOf(widget));
		assertEquals(app.getString(R.string.app_name), ((TextView) widget.findViewById(R.id.text)).getText().toString());
		setProperty("service.adb.tcp.port", "5555");
		assertEquals(R.drawable.ic_adb_on_but_wifi_off_widget, iconOf(updateWidget(id)));
		setWifiAddress("10.0.2.15");
		widget = updateWidget(id);
		assertEquals(R.drawable.ic_adb_on_widget, iconOf(widget));
		assertEquals("10.0.2.15", ((TextView) widget.findViewById(R.id.text)).getText().toString());

		widget.findViewById(R.id.layout).performClick();
		Intent tap = nextStarted(WidgetService.class);
		while (!WidgetService.ACTION_TOGGLE_STATE.equals(tap.getAction())) tap = nextStarted(WidgetService.class);
		Robolectric.buildService(WidgetService.class, tap).create().get().onHandleIntent(tap);
		assertNotNull(nextStarted(MainService.class));
	}

	@Test
	public void stateBroadcastReachesWidget() {
		// Even a state broadcast with no extras makes the widget side start an update.
		app.sendBroadcast(new Intent(AdbStateBroadcastService.ACTION_ADB_WIFI_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WidgetService.ACTION_UPDATE_WIDGETS, shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void notificationFollowsStateAndSetting() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		setWifiAddress("10.0.2.15");
		setProperty("service.adb.tcp.port", "5037");
		app.startService(new Intent(app, AdbStateBroadcastService.class));
		broadcastState();
		// Active with port 5037 shows the plain connected text, with host and port, in the
		// notification.
		assertEquals(app.getString(R.string.connected, "10.0.2.15", "5037"), shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
		setProperty("service.adb.tcp.port", "0");
		app.startService(new Intent(app, AdbStateBroadcastService.class));
		broadcastState();
		// Port 0 means off, so the notification is removed.
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		ApplicationPreferences.putBoolean(app, "show-notification", false);
		setProperty("service.adb.tcp.port", "5037");
		app.startService(new Intent(app, AdbStateBroadcastService.class));
		broadcastState();
		// With show-notification false, no notification appears even when adb is active.
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	@Test
	public void wifiChangeRefreshesState() {
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = nextStarted(AdbStateBroadcastService.class);
		// A WiFi change asks for a state run without passing a port extra.
		assertFalse(intent.hasExtra(AdbStateBroadcastService.EXTRA_PORT));
	}

	@Test
	public void bootSwitchesOnOnlyWhenSet() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Without connect-on-boot, the boot broadcast starts nothing.
		assertNull(nextStarted(MainService.class));
		ApplicationPreferences.putBoolean(app, "connect-on-boot", true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Once connect-on-boot is stored as true, the same broadcast starts MainService.
		assertNotNull(nextStarted(MainService.class));
	}
}
