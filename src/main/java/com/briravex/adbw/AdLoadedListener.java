/*
 * Banner ad listener that keeps the activity it was built with and, once an ad loads, hands it to
 * AdsUtilities.onAdLoaded.
 */
package com.briravex.adbw;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

public class AdLoadedListener extends AdListener {

	private final Activity iActivity;
	
	public AdLoadedListener(Activity activity) {
		iActivity = activity;
	}
	
	protected Activity getActivity() {
		return iActivity;
	}
	
	@Override
	public void onAdLoaded() {
		AdsUtilities.onAdLoaded(getActivity());
	}
}
