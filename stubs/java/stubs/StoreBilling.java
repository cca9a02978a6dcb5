package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the app store's billing service, which can't be reached here. Billing counts as
 * available; a purchase opens the app's page in the store and never completes, so every product
 * stays unpaid.
 */
public class StoreBilling {
	private static boolean iPaid = false;

	public static boolean isAvailable(Context context) { return true; }

	public static boolean isPurchased(Context context, String product) { return iPaid; }

	public static void purchase(Activity activity, String product) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
