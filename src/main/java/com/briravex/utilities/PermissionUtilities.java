/*
 * Checks and requests one runtime permission at a time through the AndroidX compat helpers, which
 * also cover API levels without runtime permissions.
 */
package com.briravex.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtilities {
	/**
	 * True only for PERMISSION_GRANTED; any other result gives false.
	 */
	public static boolean permissionGranted(Context context, String permission) {
		return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * The answer comes to the activity's onRequestPermissionsResult with the request code.
	 */
	public static void requestPermission(Activity activity, String permission, int requestCode) {
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
	}
}
