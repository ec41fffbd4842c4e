package de.eldavik.vpn.ncpmon;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.ViewIds;

/**
 * Shows a simple error message of the import wizard
 * 
 */
public class ImportErrorFragment extends Fragment {

	private TextView errorText = null;
	
	String errorMessage = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Attach an error message to the fragment
	 * @param msg the message to show
	 */
	public void setErrorMessage(final String msg) {
		// May be called before the view exists. The text is applied in onResume.
		errorMessage = msg;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(LayoutIds.importwizarderror, container, false);
		errorText = (TextView) v.findViewById(ViewIds.txtImportErrorText1);
		return v;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		final CfgImportWizard wizard = (CfgImportWizard) getActivity();
		if (wizard != null) {
			wizard.setCurrentFragment(this);
			// The text is set here rather than in onCreateView, so a message set after creation
			// still shows. It is not set while detached.
			errorText.setText(errorMessage);
		}
	}
}
