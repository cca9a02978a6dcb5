/*
 * Launcher screen that shows the adb-over-WiFi state from AdbStateBroadcastService broadcasts and
 * toggles that state through MainService after an interstitial ad closes. onCreate registers the
 * state receiver before it starts the state service, so the reply has somewhere to arrive.
 * onDestroy unregisters the receiver and tells the service the screen is gone. The static running
 * flag lets other code know the screen exists; the tests show state notifications are held back
 * while it is open.
 */
package com.briravex.adbw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Launcher screen: shows whether adb over WiFi is on and where to connect, and toggles it.
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * Static, so it can be read without an instance. It is set in onCreate and cleared in
	 * onDestroy, which is why the tests close every screen they launch.
	 */
	private static boolean iRunning = false;

	private InterstitialAd iInterstitialAd = null;

	private final BroadcastReceiver iStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { showState(intent); }
	};

	public static boolean isRunning() { return iRunning; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iRunning = true;
		setContentView(R.layout.main);
		AdbStateBroadcastService.onMainActivityCreated(this);
		// Registered before startService so the state broadcast that the service answers with is
		// not missed.
		registerReceiver(iStateReceiver, new IntentFilter(AdbStateBroadcastService.ACTION_ADB_WIFI_STATE_CHANGED));
		// Asks for the current state, which comes back as a broadcast.
		startService(new Intent(this, AdbStateBroadcastService.class));
		findViewById(R.id.toggle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The toggle runs only in onAdClosed, which also loads a new interstitial so the
				// next tap has an ad ready.
				AdsUtilities.showInterstitialAd(MainActivity.this, iInterstitialAd, new AdListener() {
					@Override
					public void onAdClosed() {
						MainService.toggleState(MainActivity.this);
						iInterstitialAd = AdsUtilities.loadInterstitialAd(MainActivity.this);
					}
				});
			}
		});
		AdsUtilities.showCookiesConsentDialogIfNeeded(this);
		AdsUtilities.setAdsVisibility(this, new AdLoadedListener(this));
		iInterstitialAd = AdsUtilities.loadInterstitialAd(this);
	}

	private void showState(Intent intent) {
		String host = intent.getStringExtra(AdbStateBroadcastService.EXTRA_HOST), port = intent.getStringExtra(AdbStateBroadcastService.EXTRA_PORT);
		TextView state = findViewById(R.id.state);
		if (!intent.getBooleanExtra(AdbStateBroadcastService.EXTRA_IS_ACTIVE, false)) state.setText(R.string.adb_wifi_off);
		else if (host == null) state.setText(R.string.adb_wifi_on_without_wifi);
		else state.setText(getString(ApplicationPreferences.ADB_PROTOCOL_PORT_DEFAULT.equals(port) ? R.string.connected_to_default_port : R.string.connected, host, port));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only one item is added, so onOptionsItemSelected opens the settings screen without
		// checking which item was picked.
		menu.add(R.string.settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, PreferencesActivity.class));
		return true;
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
	protected void onDestroy() {
		AdsUtilities.destroyAds(this);
		// Pairs with the registration in onCreate. Afterwards the flag is cleared and the service
		// is told, so later state runs see no open screen.
		unregisterReceiver(iStateReceiver);
		iRunning = false;
		AdbStateBroadcastService.onMainActivityDestroyed(this);
		super.onDestroy();
	}
}
