/*
 * Robolectric tests of the launcher screen, built on DeviceTest's per-test reset. Each test
 * launches MainActivity and then looks at what it started: activities through the activity shadow,
 * services through nextStarted. It also checks what the screen shows after broadcasts, which are
 * delivered by idling the main looper. Consent is kept in preferences, so it carries over to a
 * second launch within the same test.
 */
package com.briravex.adbw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends DeviceTest {
	@Test
	public void firstStartOpensConsentPage() throws Exception {
		MainActivity activity = launch().get();
		assertTrue(activity.getApplication() instanceof Main);
		assertTrue(MainActivity.isRunning());
		// With no consent stored, the first launch starts the consent page.
		Intent consent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), consent.getComponent().getClassName());
		assertEquals("file:///android_asset/cookies_policy.html", consent.getStringExtra("url"));
		// open throws when the asset is absent, so this proves the page the intent points at is
		// packaged.
		app.getAssets().open("cookies_policy.html").close();

		HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, consent).setup().get();
		assertEquals("file:///android_asset/cookies_policy.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		// Exit must finish the page without storing consent. A new page is then built from the
		// same intent, because this one is finishing.
		page.findViewById(R.id.exit).performClick();
		assertTrue(page.isFinishing());
		assertFalse(AdsUtilities.isCookiesConsentObtained(app));
		page = Robolectric.buildActivity(HtmlActivity.class, consent).setup().get();
		page.findViewById(R.id.accept).performClick();
		assertTrue(page.isFinishing());
		assertTrue(ApplicationPreferences.getBoolean(app, "cookies-consent-obtained", false));
		// Once consent is stored, a fresh launch starts no activity at all.
		assertNull(shadowOf(launch().get()).getNextStartedActivity());
	}

	@Test
	public void layoutsInflate() {
		MainActivity activity = launch().get();
		// Inflating every layout against the activity catches a missing view class or resource in
		// any of them.
		for (int layout : new int[]{R.layout.main, R.layout.preferences, R.layout.html_activity, R.layout.registration_dialog, R.layout.edit_text_dialog,
				R.layout.html_viewer, R.layout.show_message_dialog, R.layout.simple_spinner_dropdown_item, R.layout.widget})
			assertNotNull(LayoutInflater.from(activity).inflate(layout, null));
	}

	private String showState(MainActivity activity, boolean active, String host, String port) {
		// Sent through the app so the activity's registered receiver gets it. Idling the main
		// looper delivers it before the text is read.
		app.sendBroadcast(new Intent(AdbStateBroadcastService.ACTION_ADB_WIFI_STATE_CHANGED).putExtra(AdbStateBroadcastService.EXTRA_IS_ACTIVE, active)
				.putExtra(AdbStateBroadcastService.EXTRA_HOST, host).putExtra(AdbStateBroadcastService.EXTRA_PORT, port));
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) activity.findViewById(R.id.state)).getText().toString();
	}

	@Test
	public void showsStateFromBroadcast() {
		MainActivity activity = launch().get();
		// Takes the state-service start made by onCreate off the queue.
		assertNotNull(nextStarted(AdbStateBroadcastService.class));
		assertEquals(app.getString(R.string.adb_wifi_off), showState(activity, false, null, null));
		// Active with a null host gives the without-WiFi text, even though a port is given.
		assertEquals(app.getString(R.string.adb_wifi_on_without_wifi), showState(activity, true, null, "5037"));
		assertEquals(app.getString(R.string.connected, "10.0.2.15", "5037"), showState(activity, true, "10.0.2.15", "5037"));
		// 5555 equals ADB_PROTOCOL_PORT_DEFAULT, so the default-port string is chosen; 5037 above
		// gets the plain one.
		assertEquals(app.getString(R.string.connected_to_default_port, "10.0.2.15", "5555"), showState(activity, true, "10.0.2.15", "5555"));
	}

	@Test
	public void toggleButtonStartsMainService() {
		launch().get().findViewById(R.id.toggle).performClick();
		assertNotNull(nextStarted(MainService.class));
	}

	@Test
	public void menuItemOpensSettings() {
		MainActivity activity = launch().get();
		// Drops the consent page that this launch starts, so the next started activity is the
		// settings screen.
		shadowOf(activity).getNextStartedActivity();
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
		assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerNeedsConsent() {
		com.google.android.gms.ads.AdView ads = launch().get().findViewById(R.id.ads);
		// Without consent the banner is hidden and never starts loading.
		assertEquals(View.GONE, ads.getVisibility());
		assertFalse(ads.isLoading());
		// Consent is applied when the screen is created, so a new launch is needed to see the
		// banner.
		AdsUtilities.setCookiesConsentObtained(app);
		ads = launch().get().findViewById(R.id.ads);
		assertEquals(View.VISIBLE, ads.getVisibility());
	}

	@Test
	public void closingBringsNotificationBack() throws Exception {
		setWifiAddress("10.0.2.15");
		// A WiFi address plus a tcp port property makes adb look active, so the state service has
		// something to notify about.
		setProperty("service.adb.tcp.port", "5037");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityController<MainActivity> controller = launch();
		broadcastState();
		// While the screen is running, a state run posts no notification.
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		controller.destroy();
		assertFalse(MainActivity.isRunning());
		// After destroy, the same state run posts exactly one notification.
		broadcastState();
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
	}
}
