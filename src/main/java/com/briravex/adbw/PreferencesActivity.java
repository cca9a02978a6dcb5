/*
 * Shows the settings screen with its preference fragment and ads, and runs the flow for entering a
 * registration key. onPromoCodeEnterRequired may first request the accounts permission or, inside
 * this activity on Android O and later, launch the system account chooser.
 * onRequestPermissionsResult and onActivityResult then re-enter that flow until a
 * RegistrationDialog can be shown. A static flag set there decides whether cancelling the dialog
 * finishes the calling activity. The fragment sends every preference click to one handler and
 * follows root access through Main's shell callbacks.
 */
package com.briravex.adbw;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.briravex.dialogs.EditTextDialog;
import com.briravex.dialogs.HtmlViewerDialog;
import com.briravex.utilities.ColorUtilities;
import com.briravex.utilities.PermissionUtilities;
import com.briravex.utilities.StatusBarUtilities;

public class PreferencesActivity extends AppCompatActivity {
	/**
	 * Request codes: this one is for the accounts permission request and the next one is for the
	 * account chooser; each is matched in its own result callback.
	 */
	private static final int REQUEST_ACCOUNT_PERMISSION = 101;
	private static final int GET_ACCOUNTS = 102;

    public static final String EXTRA_TYPE = "type";

    private static final String CHANGELOG_KEY = "changelog";
	private static final String APP_VERSION_KEY = "app-version";
	private static final String USER_DATA_POLICY_KEY = "user-data-policy";
	private static final String MORE_BY_RYO_SOFTWARE_KEY = "more-by-ryo-software";
	private static final String BUY_IT_KEY = "buy-it";
	private static final String FREE_SOFTWARE_LICENSES_KEY = "free-software-licenses";
    private static final String GOT_ROOT_PERMISSIONS_KEY = "got-root-permissions";

    /**
     * Set on each call to onPromoCodeEnterRequired and read again when the chooser returns and
     * when the dialog is cancelled, so static and instance paths share it.
     */
    private static boolean iTerminateAppIfPromoCodeVerificationDialogDismissed = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		// The fragment replaces the contents of the view with id android.R.id.list in the
		// preferences layout.
		getFragmentManager().beginTransaction().replace(android.R.id.list, new PreferencesFragment()).commit();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		StatusBarUtilities.setColor(this, ColorUtilities.getColorFromResource(this, R.color.orange));
        // The result is set to OK up front, so a caller that started this activity for a result
        // receives OK however the screen is left.
        setResult(RESULT_OK);
        AdsUtilities.setAdsVisibility(this, new AdLoadedListener(this));
	}

	@Override
	protected void onDestroy() {
		AdsUtilities.destroyAds(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdsUtilities.resumeAds(this);
	}

	@Override
	protected void onPause() {
		AdsUtilities.pauseAds(this);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { if (item.getItemId() == android.R.id.home) finish(); return (true); }

    @SuppressLint("MissingPermission")
    private void getAccounts() {
        // On Android O and later the system account chooser opens, limited to the one account type
        // given. Below O the flow goes straight back into onPromoCodeEnterRequired with the stored
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null), GET_ACCOUNTS);
        else onPromoCodeEnterRequired(this, iTerminateAppIfPromoCodeVerificationDialogDismissed);
    }

    public void onRequestPermissionsResult(int iRequestCode, String[] iPermissions, int[] iGrantResults) {
        // Re-enters the flow only when the accounts permission is now granted; a denial ends it
        // with nothing shown.
        if ((iRequestCode == REQUEST_ACCOUNT_PERMISSION) && (PermissionUtilities.permissionGranted(this, Manifest.permission.GET_ACCOUNTS)))
            getAccounts();
    }

    protected void onActivityResult(int iRequestCode, int iResultCode, Intent iIntent) {
        // A cancelled chooser returns a result other than OK and ends the flow without a dialog.
        if ((iRequestCode == GET_ACCOUNTS) && (iResultCode == RESULT_OK))
            onPromoCodeEnterRequired(this, iTerminateAppIfPromoCodeVerificationDialogDismissed);
    }

    /**
     * Any activity can call this, but the permission and chooser results are handled only when
     * that activity is a PreferencesActivity.
     */
    public static void onPromoCodeEnterRequired(Activity context, boolean iTerminateSelf) {
        iTerminateAppIfPromoCodeVerificationDialogDismissed = iTerminateSelf;
	    boolean iShowRegistrationDialog = true;
        // Without the accounts permission a request is made and no dialog is shown now; the dialog
        // can only follow from the permission result.
        if (!PermissionUtilities.permissionGranted(context, Manifest.permission.GET_ACCOUNTS)) {
            PermissionUtilities.requestPermission(context, Manifest.permission.GET_ACCOUNTS, REQUEST_ACCOUNT_PERMISSION);
            iShowRegistrationDialog = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (context instanceof PreferencesActivity) {
                    // Registration data is cleared before the accounts are listed. A null or empty
                    // list launches the chooser instead of the dialog, and the chooser's result
                    // re-enters this method.
                    Main.getInstance().clearRegistrationData();
                    String[] accounts = Main.getInstance().getRegistrationAvailableAccounts();
                    if ((accounts == null) || (accounts.length == 0)) {
                        ((PreferencesActivity) context).getAccounts();
                        iShowRegistrationDialog = false;
                    }
                }
            }
        }
        if (iShowRegistrationDialog) {
            RegistrationDialog dialog = new RegistrationDialog(context);
            dialog.setTitle(R.string.registration);
            // When cancelling should end the activity, back and outside taps are also blocked, so
            // only the negative button leaves the dialog.
            if (iTerminateSelf) dialog.setCancelable(false);
            // RegistrationDialog routes this button through its own click handler, so the dialog
            // stays open unless the key is valid. Account and key are both stored before
            // validation, so an invalid key is still saved.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.accept_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int button) {
                    RegistrationDialog dialog = (RegistrationDialog) dialogInterface;
                    ApplicationPreferences.putString(context, "pro-account", dialog.getAccount());
                    ApplicationPreferences.putString(context, "pro-key", dialog.getKey());
                    boolean iSucceded = Main.getInstance().isRegistrationKeyValid();
                    Toast.makeText(context, (iSucceded ? R.string.registration_key_is_valid : R.string.registration_key_isnt_valid), Toast.LENGTH_LONG).show();
                    if (iSucceded) {
                        dialog.dismiss();
                        // Recreating the settings screen refreshes entries that depend on
                        // registration, such as the pro suffix on the version entry and the
                        // enabled state of the buy entry.
                        if (context instanceof PreferencesActivity) context.recreate();
                    }
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int button) {
                    // Reads the static flag at click time, not the iTerminateSelf argument.
                    if (iTerminateAppIfPromoCodeVerificationDialogDismissed) context.finish();
                }
            });
            dialog.show();
        }
    }

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// PreferencesFragment class
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	
	public static class PreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Main.OnRootPermissionsListener {
        /**
         * Number of clicks on the version entry that opens the registration dialog; it is checked
         * with a modulo, so every seventh click (7, 14, 21...) triggers the dialog.
         */
        private static final int REQUIRED_APP_VERSION_KEY_CLICKS = 7;

        /**
         * Counted per fragment instance and never reset, so it starts again at zero when the
         * activity is recreated.
         */
        private int iAppVersionKeyClicks = 0;

		public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); addPreferencesFromResource(R.xml.preferences); initializePreferences(); }
		
		private void initializePreferences() {
			findPreference("connection-port-preference").setOnPreferenceClickListener(this);
            findPreference(GOT_ROOT_PERMISSIONS_KEY).setOnPreferenceClickListener(this);
			findPreference(BUY_IT_KEY).setOnPreferenceClickListener(this);
			// The buy entry is enabled only when buying is possible and no purchase has been made
			// yet.
			findPreference(BUY_IT_KEY).setEnabled((Main.getInstance().canBuyProVersion()) && (!Main.getInstance().hasPayedFor()));
			findPreference(FREE_SOFTWARE_LICENSES_KEY).setOnPreferenceClickListener(this);
			findPreference(MORE_BY_RYO_SOFTWARE_KEY).setOnPreferenceClickListener(this);
			findPreference(USER_DATA_POLICY_KEY).setOnPreferenceClickListener(this);
			findPreference(CHANGELOG_KEY).setOnPreferenceClickListener(this);
			if (Main.getInstance().canUseProFeatures())
				findPreference(APP_VERSION_KEY).setSummary(findPreference(APP_VERSION_KEY).getSummary() + " " + getString(R.string.pro));
			findPreference(APP_VERSION_KEY).setOnPreferenceClickListener(this);
			setPortPreferenceSummary();
			// The root entry starts enabled only when Main has no connected shell process.
			setGotRootPermissionsPreferenceAvailability();
		}

		public boolean onPreferenceClick(Preference preference) {
			if (preference.getKey().equals("connection-port-preference")) {
				// The dialog opens with the saved port or the default. Numeric input limits the
				// text to digits, and the value is stored as a string.
				EditTextDialog dialog = new EditTextDialog(getActivity(), ApplicationPreferences.getString(getActivity(), "connection-port-preference", ApplicationPreferences.ADB_WIFI_PORT_DEFAULT), false);
				dialog.setTitle(preference.getTitle());
				dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
		        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_button), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialogInterface, int button) {
		        		ApplicationPreferences.putString(PreferencesFragment.this.getActivity(), "connection-port-preference", ((EditTextDialog) dialogInterface).getText());
		        		setPortPreferenceSummary();
		        	}
		        });
		        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button), (DialogInterface.OnClickListener) null);
		        dialog.show();
            } else if (preference.getKey().equals(GOT_ROOT_PERMISSIONS_KEY)) {
                // The entry is disabled while the root request runs; the root callbacks below
                // enable it again only if no shell process ended up connected.
                preference.setEnabled(false);
                Main.getInstance().startShellProcess(this);
			} else if (preference.getKey().equals(BUY_IT_KEY)) {
				Main.getInstance().buyProVersion(getActivity());
			} else if (preference.getKey().equals(FREE_SOFTWARE_LICENSES_KEY)) {
				HtmlViewerDialog dialog = new HtmlViewerDialog(getActivity(), "file:///android_asset/licenses/licenses.html");
				dialog.setTitle(R.string.free_software_licenses);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_button), (DialogInterface.OnClickListener) null);
				dialog.show();
			} else if (preference.getKey().equals(MORE_BY_RYO_SOFTWARE_KEY)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			} else if (USER_DATA_POLICY_KEY.equals(preference.getKey())) {
				HtmlViewerDialog dialog = new HtmlViewerDialog(getActivity(), "https://apps.example/android-apps-privacy.html#user-data-policy");
				dialog.setTitle(preference.getTitle());
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_button), (DialogInterface.OnClickListener) null);
				dialog.show();
			} else if (preference.getKey().equals(CHANGELOG_KEY)) {
				HtmlViewerDialog dialog = new HtmlViewerDialog(getActivity(), "file:///android_asset/changelog.html");
				dialog.setTitle(R.string.changelog);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_button), (DialogInterface.OnClickListener) null);
				dialog.show();
			} else if (APP_VERSION_KEY.equals(preference.getKey())) {
                iAppVersionKeyClicks++;
                // Example: with the app unpaid, the 7th click opens the dialog with terminate set
                // to false, so cancelling it leaves the settings open; clicks 8 to 13 do nothing.
                if ((iAppVersionKeyClicks % REQUIRED_APP_VERSION_KEY_CLICKS == 0) && (!Main.getInstance().hasPayedFor()))
                    onPromoCodeEnterRequired(getActivity(), false);
            }
			// False is returned for every key, so each preference's default click handling still
			// runs.
			return (false);
		}
		
		private void setPortPreferenceSummary() {
			findPreference("connection-port-preference").setSummary(ApplicationPreferences.getString(getActivity(), "connection-port-preference", ApplicationPreferences.ADB_WIFI_PORT_DEFAULT));
		}

		/**
		 * Skips the update when the fragment is no longer attached to an activity, because the
		 * root callback may arrive after it has left.
		 */
		private void setGotRootPermissionsPreferenceAvailability() {  if (isAdded()) findPreference(GOT_ROOT_PERMISSIONS_KEY).setEnabled(!Main.getInstance().isShellProcessConnected()); }

		public void onRootPermissionsGranted() {  setGotRootPermissionsPreferenceAvailability();}

		public void onRootPermissionsDenied() {  setGotRootPermissionsPreferenceAvailability(); }
	}
}
