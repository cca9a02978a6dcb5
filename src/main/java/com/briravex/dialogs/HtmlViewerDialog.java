/*
 * Shows a web page in an alert dialog: the layout holding a WebView is inflated and the given URL
 * starts loading before the view is attached to the dialog.
 */
package com.briravex.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.briravex.adbw.R;
import com.briravex.utilities.LogUtilities;

public class HtmlViewerDialog extends AlertDialog {
	public HtmlViewerDialog(Context context, String htmlUrl) {
		super(context);
		init(htmlUrl);
		LogUtilities.show(this, "Class created");
	}

	public void init(String htmlUrl) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.html_viewer, null, false);
    	WebView webView = view.findViewById(R.id.web_view);
    	// Loading begins at construction, not at show().
    	webView.loadUrl(htmlUrl);
        setView(view);
	}
}
