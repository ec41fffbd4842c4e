package de.eldavik.vpn.ncpmon;

import android.widget.CompoundButton;

/**
 * Implements an adapter-like class for checkbox selections in a dynamic
 * layout
 *
 */
class ImportSelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ImportSelectionFragment owner;
	
	ImportSelectionCheckListener(ImportSelectionFragment o) {
		owner = o;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Forwards every change, so the profile's import flag follows its checkbox.
		owner.setProfileImport(buttonView, isChecked);
	}
	
}
