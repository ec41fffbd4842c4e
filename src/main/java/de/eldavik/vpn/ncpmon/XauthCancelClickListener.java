/*
 * Cancel handler for the Xauth dialog: it marks the owner's shared authData as declined, sends it
 * through sendXauthData, then returns RESULT_CANCELED with an optional CLOSEMON extra and finishes
 * the activity. The steps run in this order, so the declined data goes out before the dialog
 * closes.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Listens for clicks that abort the Xauth dialog; reports the negative
 * result and closes the dialog
 * 
 * 
 */
class XauthCancelClickListener implements View.OnClickListener {

	final XauthDlg owner;

	/**
	 * The standard constructor
	 * 
	 * @param o
	 *            the owning XauthDlg instance
	 */
	XauthCancelClickListener(XauthDlg o) {
		owner = o;
	}

	/**
	 * Called when the button is clicked
	 */
	@Override
	public void onClick(View v) {
		// ret is cleared and the data is sent before the activity finishes.
		owner.authData.ret = false;
		owner.sendXauthData(owner.authData);
		Intent intent = new Intent();
		// The close flag is added only when requested, as the integer 1.
		if (owner.closeMon) {
			// The extra is present only when owner.closeMon is set; otherwise the intent carries
			// no extras.
			intent.putExtra("de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 1);
		}
		owner.setResult(Activity.RESULT_CANCELED, intent);
		owner.finish();
	}
}
