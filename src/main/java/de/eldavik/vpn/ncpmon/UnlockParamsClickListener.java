package de.eldavik.vpn.ncpmon;

import android.view.View;

/**
 * Listens for click on the accept button and dispatches the call to the
 * according method
 *
 */
class UnlockParamsClickListener implements View.OnClickListener {

	final UnlockParamsScreen owner;

	/**
	 * Standard constructor
	 * 
	 * @param o
	 *            owning unlock dlg
	 */
	UnlockParamsClickListener(UnlockParamsScreen o) {
		owner = o;
	}

	/**
	 * Called when the accept button is selected
	 */
	@Override
	public void onClick(View v) {
		// Same call as the keyboard 'done' action in UnlockParamsEditorListener.
		owner.submitUnlock();
	}
}
