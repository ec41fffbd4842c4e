package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Listens for clicks on the 'Cancel' button of the RSU dialog and finishes the
 * dialog with empty credentials
 * 
 */
class RsuCancelClickListener implements View.OnClickListener {

	final RsuPasswordDlg owner;

	/**
	 * Standard constructor
	 * 
	 * @param o
	 *            owning RSU dialog
	 */
	RsuCancelClickListener(RsuPasswordDlg o) {
		owner = o;
	}

	/**
	 * React on button selection
	 */
	@Override
	public void onClick(View v) {
		Intent result = new Intent();
		// Both keys are set to empty strings rather than left out, so a reader of the result
		// always finds them.
		result.putExtra("UserId", "");
		result.putExtra("AuthCode", "");
		owner.setResult(Activity.RESULT_CANCELED, result);
		owner.finish();
	}
}
