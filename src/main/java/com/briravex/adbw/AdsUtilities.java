/*
 * Manages the app's ads: a banner view with id ads, and interstitials that are loaded up front and
 * shown later. Every path first checks Main.getInstance().isShowingAds(). Banner and interstitial
 * requests are only issued once cookie consent is stored in ApplicationPreferences. MobileAds is
 * initialized once per process through a static flag, before any banner or interstitial is set up.
 * Show times and interstitial counters persist in preferences, and these counters decide which
 * show attempts really display an ad.
 */
package com.briravex.adbw;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.briravex.utilities.AsyncTaskUtilities;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.ThreadUtilities;

@SuppressWarnings("deprecation")
public class AdsUtilities {

	public static final String GOOGLE_DATA_POLICY_LOCATION = "http://www.google.com/policies/privacy/partners/";

	private static final String COOKIES_CONSENT_OBTAINED_KEY = "cookies-consent-obtained", LAST_BANNER_ADS_SHOW_TIME_KEY = "last-banner-ads-show-time", LAST_INTERSTITIALS_SHOW_TIME_KEY = "last-interstitial-ads-show-time", NUMBER_OF_INTERSTITIAL_SHOWED_KEY = "number-of-interstitial-ads-showed", NUMBER_OF_INTERSTITIAL_SHOW_ATTEMPTS_KEY = "number-of-interstitial-ads-show-attempts";

    
    private static boolean iInitialized = false;
	private static View iCurrentAdView = null;
    
	/**
	 * Waits DELAY_BEFORE_SHOW_INTERSTITIAL milliseconds off the main thread, then shows the ad in
	 * onPostExecute, which runs on the main thread.
	 */
	private static class ShowInterstitialTask extends AsyncTask<Void, Void, Void> {
		private static final long DELAY_BEFORE_SHOW_INTERSTITIAL = 100;

		private final InterstitialAd iInterstitialAd;
		
		ShowInterstitialTask(InterstitialAd interstitialAd, AdListener listener) {
			iInterstitialAd = interstitialAd;
			// The listener is attached before show() so it sees the close event.
			iInterstitialAd.setAdListener(listener);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			ThreadUtilities.sleep(DELAY_BEFORE_SHOW_INTERSTITIAL);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			iInterstitialAd.show();
		}
	}

	private static void initialize(Activity activity) {
        // The static flag makes later calls no-ops, so activities can call this freely each time
        // they set up ads.
        if (!iInitialized) {
			MobileAds.initialize(activity, activity.getString(R.string.ad_unit_id));
            iInitialized = true;
        }
	}

	public static void onAdLoaded(Activity activity) {
		boolean show = Main.getInstance().isShowingAds();
		AdView view = activity.findViewById(R.id.ads);
		// The banner show time is only recorded when ads are enabled. Otherwise the loaded banner
		// is simply hidden.
		if (show) ApplicationPreferences.putLong(activity, AdsUtilities.LAST_BANNER_ADS_SHOW_TIME_KEY, System.currentTimeMillis());
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public static synchronized void setAdsVisibility(Activity activity, AdLoadedListener listener) {
		AdView view = activity.findViewById(R.id.ads);
        AdsUtilities.iCurrentAdView = view;
		// The view is hidden unless ads are enabled and consent exists. The listener is still
		// attached in either case.
		boolean show = Main.getInstance().isShowingAds() && AdsUtilities.isCookiesConsentObtained(activity);
        AdsUtilities.initialize(activity);
		view.setVisibility(show ? View.VISIBLE : View.GONE);
		view.setAdListener(listener);
		if (show && AdsUtilities.isCookiesConsentObtained(activity))
			view.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
	}
	
	public static synchronized void destroyAds(Activity activity) {
		try {
			AdView view = activity.findViewById(R.id.ads);
			// The shared reference is cleared only when it points at this activity's view, so
			// destroying an older activity leaves a newer activity's view in place.
			if (AdsUtilities.iCurrentAdView == view) AdsUtilities.iCurrentAdView = null;
			view.destroy();
        } catch (Exception e) {
            LogUtilities.show(AdsUtilities.class, e);
        }
	}
	
	public static synchronized void pauseAds(Activity activity) {
		try {
            ((AdView) activity.findViewById(R.id.ads)).pause();
        } catch (Exception e) {
            LogUtilities.show(AdsUtilities.class, e);
        }
	}
	
	public static synchronized void resumeAds(Activity activity) {
		try {
			((AdView) activity.findViewById(R.id.ads)).resume();
        } catch (Exception e) {
            LogUtilities.show(AdsUtilities.class, e);
        }
	}
	
	public static boolean isCookiesConsentObtained(Context context) {
		return ApplicationPreferences.getBoolean(context, COOKIES_CONSENT_OBTAINED_KEY, false);
	}
	
	public static void setCookiesConsentObtained(Context context) {
		ApplicationPreferences.putBoolean(context, COOKIES_CONSENT_OBTAINED_KEY, true);
	}
	
	public static boolean showCookiesConsentDialogIfNeeded(Activity activity) {
		// Returns true when the policy page was opened, so the caller can wait for the user's
		// choice. The consent key and the accept/exit labels are passed to that page.
		if (!isCookiesConsentObtained(activity)) {
			HtmlActivity.show(activity, "file:///android_asset/cookies_policy.html", COOKIES_CONSENT_OBTAINED_KEY, R.string.accept_button, R.string.exit_button, true);
			return true;
		}else return false;
	}
	
	public static InterstitialAd loadInterstitialAd(Activity activity) {
        AdsUtilities.initialize(activity);
		// Returns null when ads are off. Without consent it returns an ad that never loads, so
		// showInterstitialAd later falls through to onAdClosed.
		if (Main.getInstance().isShowingAds()) {
			InterstitialAd interstitial = new InterstitialAd(activity);
			interstitial.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
			if (isCookiesConsentObtained(activity))
				interstitial.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
			return interstitial;
		}else return null;
	}
	
	public static void showInterstitialAd(Activity activity, InterstitialAd interstitialAd, AdListener listener) {
		boolean showed = false;
		if ((interstitialAd != null))
			if (interstitialAd.isLoaded())
				if (Main.getInstance().isShowingAds()) {
					// The counter counts calls, whether or not an ad is shown. Stored values 0, 1,
					// 2, 3 show on 0 and 3, so the first, fourth, seventh calls show an ad.
					int attempts = ApplicationPreferences.getInteger(activity, NUMBER_OF_INTERSTITIAL_SHOW_ATTEMPTS_KEY, 0);
					ApplicationPreferences.putInteger(activity, NUMBER_OF_INTERSTITIAL_SHOW_ATTEMPTS_KEY, attempts + 1);
					// Only one of every three attempts actually shows the interstitial
					if ((attempts % 3) == 0) {
						ApplicationPreferences.putLong(activity, LAST_INTERSTITIALS_SHOW_TIME_KEY, System.currentTimeMillis());
						ApplicationPreferences.putInteger(activity, NUMBER_OF_INTERSTITIAL_SHOWED_KEY, ApplicationPreferences.getInteger(activity, NUMBER_OF_INTERSTITIAL_SHOWED_KEY, 0) + 1);
						showed = true;
						AsyncTaskUtilities.execute(new ShowInterstitialTask(interstitialAd, listener));
					}
				}
		// When nothing is shown, onAdClosed is called directly so the caller's next step runs as
		// though the ad had been dismissed.
		if (!showed && (listener != null)) listener.onAdClosed(); 
	}
	
	public static void refreshInterstitialAd(Activity activity, InterstitialAd interstitialAd) {
	}
}
