package de.eldavik.vpn.ncpmon;

import android.view.View;

/**
 * Listens for clicks on the 'OK' button of the RSU dialog and forwards them to
 * the appropriate method
 * 
 */
class RsuOkClickListener implements View.OnClickListener {

	final RsuPasswordDlg owner;

	/**
	 * Standard constructor
	 * 
	 * @param o
	 *            owning RSU dialog
	 */
	RsuOkClickListener(RsuPasswordDlg o) {
		owner = o;
	}

	/**
	 * React on button selection
	 */
	@Override
	public void onClick(View v) {
		// Same call as the keyboard 'done' action in RsuEditorActionListener, so both paths submit
		// alike.
		owner.submitCredentials();
	}
}
