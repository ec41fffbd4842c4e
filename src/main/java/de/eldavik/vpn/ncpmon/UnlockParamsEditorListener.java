package de.eldavik.vpn.ncpmon;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listens for keyboard input and triggers according action
 */
class UnlockParamsEditorListener implements TextView.OnEditorActionListener {

	final UnlockParamsScreen owner;

	/**
	 * Standard constructor
	 * 
	 * @param o
	 *            owning unlock screen
	 */
	UnlockParamsEditorListener(UnlockParamsScreen o) {
		owner = o;
	}

	/**
	 * React on the keyboard 'done' action, analogous to 'OK' button
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consumed = false;
		// The mask drops the flag bits so only the action id is compared. Other actions return
		// false and keep their default handling.
		switch (actionId & EditorInfo.IME_MASK_ACTION) {
		case EditorInfo.IME_ACTION_DONE:
			owner.submitUnlock();
			consumed = true;
			break;
		default:
			break;
		}
		return consumed;
	}
}
