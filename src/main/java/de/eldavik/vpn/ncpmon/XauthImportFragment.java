/*
 * Wizard page where the user enters xauth user ids and passwords for imported profiles. onResume
 * lists every profile whose credentials the INI data does not fully give. Spinner changes write
 * the edited values into the profile shown before and then load the newly chosen one.
 * saveCredentials and applyCredentialsToAll commit the current entries. All writes go into the
 * ProfileComparisonResult objects taken from the parent wizard's list, so they change that shared
 * data directly. A value marked as coming from the INI is never overwritten.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.ViewIds;
import de.eldavik.vpn.ini2phone.ProfileComparisonResult;

import java.util.ArrayList;
import java.util.List;

/**
* Manages the xauth page of the import wizard.
*
* This class presents the user the xauth credentials which are needed to prepare the import of
* certain profiles. The user must not change already given data.
*/
public class XauthImportFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private CheckBox profileCheckBox = null;
    private Spinner profileSpinner = null;
    private EditText userIdEdit = null;
    private EditText password1Edit = null;
    private EditText password2Edit = null;
    /**
     * Index of the profile whose values the edit fields show now; values are written back to this
     * entry before switching.
     */
    private int selectedPosition = 0;
    private List<ProfileComparisonResult> results = null;
    private List<String> xauthProfileNames = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view fields are set only here, so every other method expects onCreateView to have
        // run.
        View view = inflater.inflate(LayoutIds.importwizardxauth, container, false);

        profileCheckBox = (CheckBox) view.findViewById(ViewIds.checkBoxProfile);
        profileSpinner = (Spinner) view.findViewById(ViewIds.spnProfile);
        userIdEdit = (EditText) view.findViewById(ViewIds.editXauthUserId);
        password1Edit = (EditText) view.findViewById(ViewIds.editXauthPassword1);
        password2Edit = (EditText) view.findViewById(ViewIds.editXauthPassword2);
        
        profileSpinner.setOnItemSelectedListener(this);
        profileCheckBox.setOnCheckedChangeListener(new XauthCheckListener(this));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hosting activity must be a CfgImportWizard, or this cast throws.
        CfgImportWizard parent = (CfgImportWizard) getActivity();
        if (parent != null) {
            parent.setCurrentFragment(this);
            results = parent.profiles;
            if (results != null) {
                xauthProfileNames = new ArrayList<String>();
                for (ProfileComparisonResult result : results) {
                    // Example: a profile to import that uses xauth, with its id from the INI but
                    // not its password, is listed. If both come from the INI, it is left out.
                    if (result.importProfile &&
                        result.useXauth &&
                        (!result.xauthIdFromIni || !result.xauthPwFromIni)) {
                        xauthProfileNames.add(result.name);
                    }
                }
                
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(parent, android.R.layout.simple_spinner_item, xauthProfileNames);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                profileSpinner.setAdapter(arrayAdapter);
                profileSpinner.setSelection(0);
                selectedPosition = 0;
                profileSpinner.setEnabled(true);
                // Starting unchecked keeps the spinner enabled, so the user edits one profile at a
                // time.
                profileCheckBox.setChecked(false);   
            }
        }
    }
    
    /**
     * If the two passwords differ, the wizard shows a dialog, nothing is stored and the method
     * returns false. Otherwise every result with the selected name gets the values not taken from
     * the INI.
     */
    public boolean saveCredentials() {
        CfgImportWizard parent;
        String userid;
        String password1;
        String password2;
        String profile;
        boolean result;
        
        userid = userIdEdit.getText().toString();
        password1 = password1Edit.getText().toString();
        password2 = password2Edit.getText().toString();
        
        if (!password1.equals(password2)) {
            parent = (CfgImportWizard) getActivity();
            if (parent != null) {
                parent.showDialog(2);
            }
            result = false;
        } else {
            profile = profileSpinner.getSelectedItem().toString();
            for (ProfileComparisonResult profileResult : results) {
                if (profileResult.name.equals(profile)) {
                    if (!profileResult.xauthIdFromIni) {
                        profileResult.xauthId = userid;
                    }
                    if (!profileResult.xauthPwFromIni) {
                        profileResult.xauthPwd = password1;
                    }
                }
            }
            result = true;
        }
        return result;
    }
    
    /**
     * The values are applied only when the checkbox is checked. Unchecked, it returns true and
     * changes nothing. Checked, it fills every profile to import that uses xauth, still skipping
     * values from the INI.
     */
    public boolean applyCredentialsToAll() {
        CfgImportWizard parent;
        String userid;
        String password1;
        String password2;
        boolean result;
        
        userid = userIdEdit.getText().toString();
        password1 = password1Edit.getText().toString();
        password2 = password2Edit.getText().toString();
        
        if (!password1.equals(password2)) {
            parent = (CfgImportWizard) getActivity();
            if (parent != null) {
                parent.showDialog(2);
            }
            result = false;
        } else {
            if (profileCheckBox.isChecked()) {
                for (ProfileComparisonResult profileResult : results) {
                    if (profileResult.importProfile && profileResult.useXauth) {
                        if (!profileResult.xauthIdFromIni) {
                            profileResult.xauthId = userid;
                        }
                        if (!profileResult.xauthPwFromIni) {
                            profileResult.xauthPwd = password1;
                        }
                    }
                }
            }
            result = true;
        }
        return result;
    }
    
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        CfgImportWizard activity;
        String userid;
        String password1;
        String password2;
        String profile;
        
        userid = userIdEdit.getText().toString();
        password1 = password1Edit.getText().toString();
        password2 = password2Edit.getText().toString();
        // On a mismatch, the selection goes back to the old position so the typed values stay tied
        // to the profile they were meant for.
        if (!password1.equals(password2)) {
            parent.setSelection(selectedPosition);
            activity = (CfgImportWizard) getActivity();
            if (activity != null) {
                activity.showDialog(2);
            }
        } else {
            // The old profile is saved before the new one is loaded; reversing these steps would
            // lose what the user typed.
            profile = parent.getItemAtPosition(selectedPosition).toString();
            for (ProfileComparisonResult profileResult : results) {
                if (profileResult.name.equals(profile)) {
                    if (!profileResult.xauthIdFromIni) {
                        profileResult.xauthId = userid;
                    }
                    if (!profileResult.xauthPwFromIni) {
                        profileResult.xauthPwd = password1;
                    }
                }
            }
            
            parent.setSelection(position);
            profile = parent.getItemAtPosition(position).toString();
            for (ProfileComparisonResult profileResult : results) {
                if (profileResult.name.equals(profile)) {
                    // Both password fields get the stored password, so they match and the next
                    // switch passes the check.
                    userIdEdit.setText(profileResult.xauthId);
                    password1Edit.setText(profileResult.xauthPwd);
                    password2Edit.setText(profileResult.xauthPwd);
                    if (profileResult.xauthIdFromIni) {
                        userIdEdit.setEnabled(false);
                    } else {
                        userIdEdit.setEnabled(true);
                    }
                    if (profileResult.xauthPwFromIni) {
                        password1Edit.setEnabled(false);
                        password2Edit.setEnabled(false);
                    } else {
                        password1Edit.setEnabled(true);
                        password2Edit.setEnabled(true);
                    }
                }
            }
            
            // This is updated only after a successful switch; a refused switch leaves the old
            // index.
            selectedPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        
    }
    
    /**
     * The spinner is locked while "apply to all" is checked, so the profile cannot change while
     * shared values are being entered.
     */
    final void onXauthCheckChanged(CompoundButton checkBox, boolean isChecked) {
        if (isChecked == true) {
            profileSpinner.setEnabled(false);
        } else {
            profileSpinner.setEnabled(true);
        }
    }
}
