/*
 * Shows a URL in a WebView with two buttons. The labels, the page, the preference key and the exit
 * behaviour all travel as Intent extras, set by show and read back in onCreate. Accepting stores
 * true under the passed key and closes the page. Exiting closes the page, or the whole task when
 * exitApp was set.
 */
package com.briravex.adbw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a page with an accept and an exit button. Accept stores true under the given key; exit
 * can close the whole app.
 */
public class HtmlActivity extends AppCompatActivity {
	/**
	 * Extra names shared by show and onCreate. If the two sides disagree, the reads fall back to
	 * their defaults.
	 */
	private static final String EXTRA_URL = "url", EXTRA_PREFERENCE_KEY = "preference-key", EXTRA_ACCEPT_TEXT = "accept-text", EXTRA_EXIT_TEXT = "exit-text", EXTRA_EXIT_APP = "exit-app";

	/**
	 * acceptText and exitText are string resource ids, not text, which is why onCreate reads them
	 * with getIntExtra.
	 */
	public static void show(Activity activity, String url, String preferenceKey, int acceptText, int exitText, boolean exitApp) {
		activity.startActivity(new Intent(activity, HtmlActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_PREFERENCE_KEY, preferenceKey)
				.putExtra(EXTRA_ACCEPT_TEXT, acceptText).putExtra(EXTRA_EXIT_TEXT, exitText).putExtra(EXTRA_EXIT_APP, exitApp));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_activity);
		final Intent intent = getIntent();
		((WebView) findViewById(R.id.web_view)).loadUrl(intent.getStringExtra(EXTRA_URL));
		Button accept = findViewById(R.id.accept), exit = findViewById(R.id.exit);
		// A missing label extra yields resource id 0, which setText cannot resolve, so this screen
		// must be started through show.
		accept.setText(intent.getIntExtra(EXTRA_ACCEPT_TEXT, 0));
		exit.setText(intent.getIntExtra(EXTRA_EXIT_TEXT, 0));
		accept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The key is read from the launch intent at click time. Writing to it before
				// finish lets the screen that opened this page see the consent once it resumes.
				ApplicationPreferences.putBoolean(HtmlActivity.this, intent.getStringExtra(EXTRA_PREFERENCE_KEY), true);
				finish();
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The app's other screens stand below this one in its task.
				if (intent.getBooleanExtra(EXTRA_EXIT_APP, false)) finishAffinity();
				else finish();
			}
		});
	}
}
