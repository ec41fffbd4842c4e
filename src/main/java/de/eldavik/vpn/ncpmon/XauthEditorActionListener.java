package de.eldavik.vpn.ncpmon;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listens for keyboard actions in the username and password fields
 * 
 * 
 */
class XauthEditorActionListener implements TextView.OnEditorActionListener {

	final XauthDlg owner;

	/**
	 * Standard constructor
	 * 
	 * @param o
	 *            owning xauth dlg
	 */
	XauthEditorActionListener(XauthDlg o) {
		owner = o;
	}

	/**
	 * React on the keyboard 'done' action by triggering the login; other
	 * actions are not handled
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consumed = false;
		// The mask drops the flag bits so only the action id is compared. Other actions return
		// false and keep their default handling.
		switch (actionId & EditorInfo.IME_MASK_ACTION) {
		case EditorInfo.IME_ACTION_DONE:
			owner.submitCredentials();
			consumed = true;
			break;
		default:
			break;
		}
		return consumed;
	}
}
