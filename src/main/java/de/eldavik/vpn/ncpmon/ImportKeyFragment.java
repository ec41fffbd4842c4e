/*
 * Provides the import wizard's key entry page: onCreateView inflates the layout and keeps the key
 * field, onResume registers the fragment as the wizard's current page, and getKeyText returns what
 * was typed.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.ViewIds;

/**
 * {@code Fragment} for the key input of the import wizard
 * 
 */
public class ImportKeyFragment extends Fragment {

	private EditText keyEdit = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(LayoutIds.importwizardkey, container, false);
		keyEdit = (EditText) v.findViewById(ViewIds.editKey);
		return v;
	}

	/**
	 *  (non-Javadoc)
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		final CfgImportWizard wizard = (CfgImportWizard) getActivity();
		if(wizard != null) {
			wizard.setCurrentFragment(this);
		}
	}
	
	/**
	 * @return the text of the key input field
	 */
	public String getKeyText() {
		// Only usable after onCreateView has run; before that keyEdit is null and this call throws
		// a NullPointerException.
		return keyEdit.getText().toString();
	}
}
