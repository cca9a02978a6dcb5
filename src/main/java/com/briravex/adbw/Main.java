package com.briravex.adbw;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;

import com.briravex.utilities.AsyncTaskUtilities;
import com.briravex.utilities.ShellProcess;

import stubs.LicenceServer;
import stubs.StoreBilling;

/**
 * The application: it holds the root shell and answers what the pro version allows.
 */
public class Main extends Application {
	private static final String PRO_VERSION_PRODUCT = "pro-version";

	private static Main iInstance = null;
	/**
	 * Volatile, so the main thread reads it without waiting while su waits for the user.
	 */
	private volatile ShellProcess iShellProcess = null;

	public interface OnRootPermissionsListener {
		void onRootPermissionsGranted();

		void onRootPermissionsDenied();
	}

	public static Main getInstance() { return iInstance; }

	@Override
	public void onCreate() {
		super.onCreate();
		iInstance = this;
	}

	/**
	 * Asks for the root shell off the main thread, as su may wait for the user, and answers the
	 * listener on the main thread. A refused shell is asked for again on the next call.
	 */
	public void startShellProcess(final OnRootPermissionsListener listener) {
		if (isShellProcessConnected()) {
			listener.onRootPermissionsGranted();
			return;
		}
		AsyncTaskUtilities.execute(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) { return connectShellProcess(); }

			@Override
			protected void onPostExecute(Boolean connected) {
				if (connected) listener.onRootPermissionsGranted();
				else listener.onRootPermissionsDenied();
			}
		});
	}

	private synchronized boolean connectShellProcess() {
		if (iShellProcess == null) {
			ShellProcess shellProcess = new ShellProcess(this, ShellProcess.RootMode.ROOT_NEEDED);
			if (shellProcess.connect()) iShellProcess = shellProcess;
		}
		return (iShellProcess != null);
	}

	public boolean isShellProcessConnected() { return (iShellProcess != null); }

	public ShellProcess.ShellProcessExecutor getShellProcessExecutor() { return iShellProcess.getShellProcessExecutor(); }

	public boolean isShowingAds() { return !canUseProFeatures(); }

	public boolean canUseProFeatures() { return (hasPayedFor() || isRegistrationKeyValid()); }

	public boolean canBuyProVersion() { return StoreBilling.isAvailable(this); }

	public boolean hasPayedFor() { return StoreBilling.isPurchased(this, PRO_VERSION_PRODUCT); }

	public void buyProVersion(Activity activity) { StoreBilling.purchase(activity, PRO_VERSION_PRODUCT); }

	public boolean isRegistrationKeyValid() {
		return LicenceServer.isKeyValid(getPackageName(), ApplicationPreferences.getString(this, "pro-account", null), ApplicationPreferences.getString(this, "pro-key", null));
	}

	public void clearRegistrationData() {
		ApplicationPreferences.putString(this, "pro-account", null);
		ApplicationPreferences.putString(this, "pro-key", null);
	}

	public String[] getRegistrationAvailableAccounts() {
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) names[i] = accounts[i].name;
		return names;
	}
}
