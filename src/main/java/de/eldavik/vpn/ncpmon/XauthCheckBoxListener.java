package de.eldavik.vpn.ncpmon;

import android.view.View;
import android.widget.CheckBox;

/**
 * Listens for click events on a check box of the Xauth dialog
 * 
 * 
 */
class XauthCheckBoxListener implements View.OnClickListener {

	final XauthDlg owner;

	/**
	 * The standard constructor
	 * 
	 * @param o
	 *            the owning XauthDlg instance
	 */
	XauthCheckBoxListener(XauthDlg o) {
		owner = o;
	}

	/**
	 * Called when the check box is clicked
	 */
	@Override
	public void onClick(View v) {
		if (((CheckBox) v).isChecked()) {
		}
	}
}
