/*
 * Hands the boot-completed broadcast to MainService.onBootCompleted, and ignores any other action
 * the receiver gets.
 */
package com.briravex.adbw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) MainService.onBootCompleted(context);
	}
}
