package de.eldavik.vpn.ncpmon;

import android.view.View;

/**
 * Listens for clicks onto the accept button in the xauth dialog and
 * dispatches them to the correct method for processing
 * 
 */
class XauthOkClickListener implements View.OnClickListener {

	final XauthDlg owner;

	/**
	 * Standard constructor
	 * 
	 * @param o
	 *            the owning xauth dialog
	 */
	XauthOkClickListener(XauthDlg o) {
		owner = o;
	}

	/**
	 * Processes a button click
	 */
	@Override
	public void onClick(View view) {
		// Same submit path as the keyboard 'done' action in XauthEditorActionListener.
		owner.submitCredentials();
	}

}
