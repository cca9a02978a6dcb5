package com.briravex.adbw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: a fresh device stand-in (the properties folder that stubs/ keeps,
 * named by ADBW_DEVICE) for each test, and a wait for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
	static final File DEVICE = new File(System.getenv("ADBW_DEVICE"));

	Application app;
	private final List<ActivityController<MainActivity>> iLaunched = new ArrayList<ActivityController<MainActivity>>();

	@Before
	public void resetDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		if (DEVICE.exists()) for (File file : DEVICE.listFiles()) file.delete();
		DEVICE.mkdirs();
	}

	static void setProperty(String name, String value) throws Exception {
		Files.write(new File(DEVICE, name).toPath(), (value + "\n").getBytes(StandardCharsets.UTF_8));
	}

	void setWifiAddress(String address) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(address));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	static String getProperty(String name) throws Exception {
		File file = new File(DEVICE, name);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
	}

	/**
	 * Starts the app from its launcher intent; the screen is closed after the test, as its static
	 * running flag outlives it.
	 */
	ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		iLaunched.add(controller);
		return controller;
	}

	@After
	public void closeLaunched() {
		for (ActivityController<MainActivity> controller : iLaunched) if (!controller.get().isDestroyed()) controller.destroy();
	}

	/**
	 * The next intent that started the given service, passing over those of other services.
	 */
	Intent nextStarted(Class<?> service) {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
			if (service.getName().equals(intent.getComponent().getClassName())) return intent;
		return null;
	}

	/**
	 * Runs the state service with the intent that was started last and returns its broadcast.
	 */
	Intent broadcastState() {
		Intent intent = nextStarted(AdbStateBroadcastService.class);
		Robolectric.buildService(AdbStateBroadcastService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		return broadcasts.get(broadcasts.size() - 1);
	}

	/**
	 * Runs the main looper until the condition holds, as the root shell answers from a background
	 * thread.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
		}
		fail("Timed out");
	}
}
