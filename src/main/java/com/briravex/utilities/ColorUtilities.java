/*
 * Reads a colour resource through ContextCompat, so older API levels resolve it too.
 */
package com.briravex.utilities;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorUtilities {
	public static int getColorFromResource(Context context, int resource) { return ContextCompat.getColor(context, resource); }
}
