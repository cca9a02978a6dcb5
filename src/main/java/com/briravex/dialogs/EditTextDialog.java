/*
 * Shows an editable text field inside an alert dialog and enables its positive button only while
 * the text is acceptable: non-empty, unless empty input was allowed at construction. The dialog
 * listens to its own field, so each edit re-checks the button, and show() applies the same rule
 * once the button exists.
 */
package com.briravex.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.briravex.adbw.R;
import com.briravex.utilities.LogUtilities;

public class EditTextDialog extends AlertDialog implements TextWatcher {
	/**
	 * When true, the positive button stays enabled even for empty text.
	 */
	private boolean iAcceptEmpty;
	private EditText iTextEditView;
	
	public EditTextDialog(Context context, String editText, boolean acceptEmpty) {
		super(context);
		init(editText, acceptEmpty);
		LogUtilities.show(this, "Class created");
	}

	public EditTextDialog(Context context, String title, String editText, boolean acceptEmpty) {
		this(context, editText, acceptEmpty);
		setTitle(title);
	}

	public void init(String editText, boolean acceptEmpty) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.edit_text_dialog, null);
        iTextEditView = view.findViewById(R.id.name);
        // A null initial text becomes empty, so with acceptEmpty false the button starts disabled.
        iTextEditView.setText((editText == null)?"":editText);
        iTextEditView.addTextChangedListener(this);
        iAcceptEmpty = acceptEmpty;
        setView(view);
	}

	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// setInputType also fires this, and before show() there is no button yet: show() sets it.
		if (getButton(BUTTON_POSITIVE) != null) getButton(BUTTON_POSITIVE).setEnabled(iAcceptEmpty || (iTextEditView.getText().toString().length() > 0));
	}

	@Override
	public void show() {
		super.show();
		// The button exists only after super.show(), so the first enable state is set here, e.g.
		// empty text with acceptEmpty false gives a disabled button.
		getButton(BUTTON_POSITIVE).setEnabled(iAcceptEmpty || (iTextEditView.getText().toString().length() > 0));
	}
	
	public String getText() { return iTextEditView.getText().toString(); }
	
	public void setInputType(int type) { iTextEditView.setInputType(type); }
}
