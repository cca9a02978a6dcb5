/*
 * Displays a message in an alert dialog with an optional icon and an optional checkbox whose state
 * the caller reads after the dialog closes. Every constructor builds the view through init; the
 * checkbox is made visible only by the constructors that take a check flag, and isCheckChecked
 * reports true only when it is both visible and ticked.
 */
package com.briravex.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravex.adbw.R;
import com.briravex.utilities.LogUtilities;

public class ShowMessageDialog extends AlertDialog {
	private CheckBox iCheckBox;
	
	public ShowMessageDialog(Context context, String message, int icon, boolean check) {
		super(context);
		init(message, icon, true, check);
		LogUtilities.show(this, "Class created");
	}
	
	public ShowMessageDialog(Context context, String message, int icon) {
		super(context);
		init(message, icon, false, false);
		LogUtilities.show(this, "Class created");
	}
	/**
	 * With icon 0 the icon view is hidden, and the checkbox is hidden too.
	 */
	public ShowMessageDialog(Context context, String message) { this(context, message, 0); }
	public ShowMessageDialog(Context context, String message, boolean check) { this(context, message, 0, check); }
	public ShowMessageDialog(Context context, String message, String checkText, boolean check) {
		this(context, message, 0, check);
		// The label is set after the chained constructor, since the checkbox exists only once init
		// has built the view.
		setCheckText(checkText);
	}
	
	public void init(String message, int icon, boolean showCheck, boolean check) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.show_message_dialog, null, false);
    	((TextView) view.findViewById(R.id.description)).setText(message);
    	iCheckBox = view.findViewById(R.id.checkbox);
    	iCheckBox.setVisibility(showCheck?View.VISIBLE:View.GONE);
    	iCheckBox.setChecked(check);
        // 0 means no icon: no image is set and the view is hidden on the next line.
        if (icon != 0) ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
        ((ImageView) view.findViewById(R.id.icon)).setVisibility(icon == 0?View.GONE:View.VISIBLE);
        setView(view);
	}
	
	/**
	 * A hidden checkbox counts as unchecked, whatever its checked flag says.
	 */
	public boolean isCheckChecked() { return ((iCheckBox.getVisibility() == View.VISIBLE) && (iCheckBox.isChecked())); }
	
	public boolean isNotShowAnymoreChecked() { return isCheckChecked(); }
	
	public void setCheckText(String text) { iCheckBox.setText(text); }
	
	public void setCheckText(int text) { iCheckBox.setText(text); }
}
