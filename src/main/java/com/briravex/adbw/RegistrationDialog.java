/*
 * Collects an account and a registration key in an alert dialog: a spinner lists the accounts Main
 * reports as available and a text field takes the key. The positive button is enabled only while
 * the key is non-empty. After showing, its click is redirected to this dialog, so the dialog stays
 * open unless the registered listener dismisses it. The soft keyboard is shown with the dialog and
 * hidden when it is dismissed.
 */
package com.briravex.adbw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.briravex.utilities.EnhancedSpinnerAdapter;
import com.briravex.utilities.LogUtilities;

public class RegistrationDialog extends AlertDialog implements TextWatcher, AdapterView.OnItemSelectedListener, View.OnClickListener {
	private Spinner iSpinner;
    private EditText iEditText;
    private DialogInterface.OnClickListener iButtonPositiveListener = null;
    /**
     * Account list loaded once in init; the spinner's positions index into this array.
     */
    private String[] iAccounts;

	public RegistrationDialog(Context context) { super(context); init(); LogUtilities.show(this, "Class created"); }

	@SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
	public void init() {
		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.registration_dialog, null, false);
        iAccounts = Main.getInstance().getRegistrationAvailableAccounts();
        iSpinner = view.findViewById(R.id.spinner);
        iSpinner.setAdapter(new EnhancedSpinnerAdapter(getContext(), iAccounts));
        iSpinner.setOnItemSelectedListener(this);
        iEditText = view.findViewById(R.id.text);
		iEditText.addTextChangedListener(this);
		setView(view);
	}

    public String getAccount() {
        // Returns null when no account is available; otherwise the spinner selection picks the
        // entry.
        return (iAccounts.length > 0 ? iAccounts[iSpinner.getSelectedItemPosition()] : null);
    }

	public String getKey() {
		return (iEditText.getText().toString());
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Dialog showing, dismissing and positive button handling
	// ---------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void show() {
		super.show();
		// The buttons exist only after super.show(). Replacing the button's click handler here
		// stops AlertDialog from dismissing itself, so a failed key check can keep the dialog
		// open.
		getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
		// Sets the initial enabled state, because the text watcher fires only on later edits.
		onIntroducedDataChanged();
		iEditText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

	@Override
	public void dismiss() {
		// The try/finally makes sure super.dismiss() runs even if hiding the keyboard throws.
		try {
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} finally {
			super.dismiss();
		}
	}
	
	public void setButton(int whichButton, String text, DialogInterface.OnClickListener listener) {
		// Keeps the positive listener so onClick can call it; other buttons are only passed on to
		// AlertDialog.
		if (whichButton == AlertDialog.BUTTON_POSITIVE) iButtonPositiveListener = listener;
		super.setButton(whichButton, text, listener);
	}
	
	@Override
	public void onClick(View v) {
		if (iButtonPositiveListener != null) iButtonPositiveListener.onClick(this, AlertDialog.BUTTON_POSITIVE);
		else dismiss();
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// Things for validating entered key
	// ---------------------------------------------------------------------------------------------------------------------------------------------------

	private void onIntroducedDataChanged() {
        // Only the key decides validity: "" disables the button and "a" enables it. Spinner
        // changes just re-run this check.
        boolean iValidKey = (iEditText.getText().toString().length() != 0);
		getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(iValidKey);
	}

    public void onTextChanged(CharSequence text, int start, int before, int count) { onIntroducedDataChanged(); }
	public void afterTextChanged(Editable editable) {}
	public void beforeTextChanged(CharSequence text, int start, int count, int after) { }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) { onIntroducedDataChanged(); }
    public void onNothingSelected(AdapterView<?> adapterView) { }
}
