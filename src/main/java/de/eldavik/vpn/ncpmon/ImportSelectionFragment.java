/*
 * Shows one checkbox per profile held by the wizard, all checked at first, and keeps each
 * profile's importProfile flag in step with its box. onResume reads the wizard's profiles list,
 * sets every flag to true and rebuilds the checkboxes. An ImportSelectionCheckListener on each box
 * calls setProfileImport, which finds the matching profile by name. The progress page later reads
 * these flags to pick the profiles it imports.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.ViewIds;
import de.eldavik.vpn.ini2phone.ProfileComparisonResult;

import java.util.Iterator;
import java.util.List;

/**
 * Collects the user's import selection
 * 
 *
 */
public class ImportSelectionFragment extends Fragment {

	private LinearLayout profileLayout = null;
	
	private List profiles = null;
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(LayoutIds.importwizardselection, container, false);
		profileLayout = (LinearLayout) v.findViewById(ViewIds.importSelectionProfilesLayout);
		return v;
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		final CfgImportWizard wizard = (CfgImportWizard) getActivity();
		if(wizard != null) {
			wizard.setCurrentFragment(this);
			// append checkboxes to the layout for all profiles
			profiles = wizard.profiles;
			if(profiles != null) {
				// remove old elements
				profileLayout.removeAllViews();
				for(Iterator p = profiles.iterator(); p.hasNext();) {
					ProfileComparisonResult profile = (ProfileComparisonResult) p.next();
					Log.v("NcpMon ImportWizard", profile.name);
					// Each resume marks every profile for import again to match the freshly
					// checked box, so boxes the user unchecked earlier come back checked when the
					// page is shown again.
					profile.importProfile = true;
					CheckBox c = new CheckBox(wizard);
					c.setText(profile.name);
					c.setChecked(true);
					c.setOnCheckedChangeListener(new ImportSelectionCheckListener(this));
					profileLayout.addView(c);
				}
			}
		}
	}
	
	/**
	 * Set the import on selected status for this profile
	 * @param button the button
	 * @param checked the selection state
	 */
	final void setProfileImport(final CompoundButton button, final boolean checked) {
		// Profiles are matched by display name, so every profile sharing the box's name gets the
		// same flag; the list searched is the one read in the last onResume.
		final String profileName = button.getText().toString();
		for(Iterator i = profiles.iterator(); i.hasNext();) {
			ProfileComparisonResult res = (ProfileComparisonResult) i.next();
			if(res.name.equals(profileName)) {
				res.importProfile = checked;
			}
		}
	}
}
