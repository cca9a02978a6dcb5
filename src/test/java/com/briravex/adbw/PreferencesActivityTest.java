/*
 * Exercises the settings screen the way a user reaches it, through the main screen's first
 * action-bar item, and checks that each preference stores what the app later reads. Every test
 * starts with openSettings, which fills the shared activity and fragment fields. Clicks go through
 * click, and dialogs are fetched with latestDialog. The billing and licence checks used here never
 * succeed unless a test forces the paid flag.
 */
package com.briravex.adbw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.briravex.dialogs.HtmlViewerDialog;
import com.briravex.dialogs.ShowMessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class PreferencesActivityTest extends DeviceTest {
	private PreferencesActivity activity;
	private PreferenceFragment fragment;

	/**
	 * Opens the settings as the user does: the launcher screen's action-bar item.
	 */
	private void openSettings() {
		// Consent is recorded before MainActivity is launched, so each test starts from a state
		// where it is already given.
		AdsUtilities.setCookiesConsentObtained(app);
		MainActivity main = launch().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.getItem(0));
		// The settings activity is built from the exact intent MainActivity started, so it
		// receives whatever extras the menu item attached.
		activity = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.list);
	}

	private Preference click(String key) {
		Preference preference = fragment.findPreference(key);
		// Calls the listener directly rather than through the list view; an unknown key or a
		// preference without a click listener throws NullPointerException.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		return preference;
	}

	/**
	 * Re-read on every call, so after a click opens a new dialog this returns the newer one.
	 */
	private static AlertDialog latestDialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

	@Test
	public void portDialogStoresPort() {
		openSettings();
		click("connection-port-preference");
		EditText text = latestDialog().findViewById(R.id.name);
		assertEquals(ApplicationPreferences.ADB_WIFI_PORT_DEFAULT, text.getText().toString());
		text.setText("");
		// An empty port must disable the positive button, so no blank port can be saved.
		assertFalse(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		text.setText("5037");
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets any work the click posted to the main looper run before the stored value and the
		// summary are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("5037", ApplicationPreferences.getString(app, "connection-port-preference", null));
		assertEquals("5037", fragment.findPreference("connection-port-preference").getSummary());
	}

	@Test
	public void checkboxesChangeWhatTheAppReads() {
		openSettings();
		CheckBoxPreference notification = (CheckBoxPreference) fragment.findPreference("show-notification"), boot = (CheckBoxPreference) fragment.findPreference("connect-on-boot");
		assertEquals(ApplicationPreferences.SHOW_NOTIFICATION_DEFAULT, notification.isChecked());
		assertEquals(ApplicationPreferences.CONNECT_ON_BOOT_DEFAULT, boot.isChecked());
		// CheckBoxPreference.setChecked persists the value itself, and the reads below pass the
		// opposite of the expected result as their default, so they pass only if a value was
		// really stored.
		notification.setChecked(false);
		boot.setChecked(true);
		assertFalse(ApplicationPreferences.getBoolean(app, "show-notification", true));
		assertTrue(ApplicationPreferences.getBoolean(app, "connect-on-boot", false));
	}

	@Test
	public void askForRootComesBackWhenRefused() throws Exception {
		new java.io.File(DEVICE, "su-denied").createNewFile();
		openSettings();
		Preference root = click("got-root-permissions");
		// While the request runs the preference is disabled; with the su-denied file present it
		// must come back enabled. After the file is deleted, a second click connects the shell and
		// the preference stays disabled.
		assertFalse(root.isEnabled());
		waitFor(root::isEnabled);
		new java.io.File(DEVICE, "su-denied").delete();
		click("got-root-permissions");
		waitFor(() -> Main.getInstance().isShellProcessConnected());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(root.isEnabled());
	}

	@Test
	public void pagesOpen() throws Exception {
		openSettings();
		// Each row pairs a preference key with the URL the HtmlViewerDialog's WebView must have
		// loaded last.
		String[][] pages = {{"free-software-licenses", "file:///android_asset/licenses/licenses.html"}, {"changelog", "file:///android_asset/changelog.html"},
				{"user-data-policy", "https://apps.example/android-apps-privacy.html#user-data-policy"}};
		for (String[] page : pages) {
			click(page[0]);
			assertTrue(latestDialog() instanceof HtmlViewerDialog);
			assertEquals(page[1], shadowOf((WebView) latestDialog().findViewById(R.id.web_view)).getLastLoadedUrl());
		}
		// Opening the two local pages proves they exist in the assets; open throws if either is
		// missing, failing the test.
		app.getAssets().open("licenses/licenses.html").close();
		app.getAssets().open("changelog.html").close();
		click("more-by-ryo-software");
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void buyingGoesToStoreAndStaysUnpaid() {
		openSettings();
		assertTrue(fragment.findPreference("buy-it").isEnabled());
		click("buy-it");
		// StoreBilling.purchase opens a market: URI and never completes a purchase, so the app
		// stays unpaid and the ads stay visible.
		assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
		assertFalse(Main.getInstance().hasPayedFor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ads).getVisibility());
	}

	@Test
	public void sevenVersionTapsOpenRegistration() {
		openSettings();
		// Six taps must not request anything; only the seventh asks for GET_ACCOUNTS.
		for (int i = 0; i < 6; i++) click("app-version");
		assertNull(shadowOf(activity).getLastRequestedPermission());
		click("app-version");
		assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		// A result of 0 is PERMISSION_GRANTED.
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{0});
		// The account exists before the chooser result arrives; the stored pro-account must match
		// it even though the result intent carries no extras.
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());

		AlertDialog dialog = latestDialog();
		assertTrue(dialog instanceof RegistrationDialog);
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		((EditText) dialog.findViewById(R.id.text)).setText("any-key");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("user@example.com", ApplicationPreferences.getString(app, "pro-account", null));
		assertEquals("any-key", ApplicationPreferences.getString(app, "pro-key", null));
		// The account and key are stored even though LicenceServer.isKeyValid refuses every key;
		// the app then shows the invalid-key toast, keeps the dialog open and leaves pro features
		// off.
		assertEquals(app.getString(R.string.registration_key_isnt_valid), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(Main.getInstance().canUseProFeatures());
	}

	@Test
	public void paidVersionHidesAdsAndBuying() throws Exception {
		// Only a test sets the store's stand-in to paid.
		Field paid = stubs.StoreBilling.class.getDeclaredField("iPaid");
		paid.setAccessible(true);
		paid.set(null, true);
		try {
			openSettings();
			assertEquals(View.GONE, activity.findViewById(R.id.ads).getVisibility());
			assertFalse(fragment.findPreference("buy-it").isEnabled());
			assertEquals(app.getString(R.string.app_version_number) + " " + app.getString(R.string.pro), fragment.findPreference("app-version").getSummary());
		} finally {
			// Resetting in finally keeps later tests unpaid even when an assertion above fails.
			paid.set(null, false);
		}
	}

	@Test
	public void messageDialogShowsMessageIconAndCheck() {
		openSettings();
		// The four-argument form shows the icon and starts with the box checked; the two-argument
		// form below hides the icon and leaves it unchecked.
		ShowMessageDialog dialog = new ShowMessageDialog(activity, "Message", R.drawable.ic_launcher, true);
		dialog.show();
		assertEquals("Message", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.icon).getVisibility());
		assertTrue(((CheckBox) dialog.findViewById(R.id.checkbox)).isChecked());
		assertTrue(dialog.isCheckChecked());
		dialog = new ShowMessageDialog(activity, "Message");
		dialog.show();
		assertEquals(View.GONE, dialog.findViewById(R.id.icon).getVisibility());
		assertFalse(dialog.isCheckChecked());
	}
}
