/*
 * Steps the user through importing a configuration file into the VPN service's phonebook. When the
 * monitor service connects, a file ending in "ini" is compared directly and a "wgx" file first
 * asks for a key. Any other file is converted to an intermediate ini by the external ext2ini
 * program. The comparison fills a list of ProfileComparisonResult entries for selection, and the
 * Next button then moves through an optional Xauth credential step and a progress step, deciding
 * each move by which fragment is current. The last step takes the new phonebook from the
 * converter, hands it to the service and finishes with Result 1, while cancelling ends with Result
 * 0; both go through finishWithResult, which releases the converter and returns the file name and
 * result to the caller.
 */
package de.eldavik.vpn.ncpmon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.eldavik.vpn.DataBlock;
import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;
import de.eldavik.vpn.ini2phone;
import de.eldavik.vpn.ini2phone.ProfileComparisonResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CfgImportWizard extends BaseConnActivity {
 
	private Button nextButton             = null;
    private Fragment currentFragment      = null;
    /**
     * Fragments are created lazily and compared by identity with currentFragment to decide what
     * Next and Back do.
     */
    private ImportKeyFragment keyFragment = null;
    private ImportSelectionFragment profileFragment = null;
    private XauthImportFragment xauthFragment       = null;
    private ImportProgressFragment resultFragment = null;
    private ImportErrorFragment errorFragment = null;
    private String fileName           = "";
    private boolean deleteSourceFile  = false;
    /**
     * Set when the key step is shown; it makes runExt2Ini pass the key and lets Back from the
     * selection step return to the key step instead of cancelling.
     */
    private boolean keyRequired       = false;
	private String keyValue   = "";
    /**
     * Holds the comparison state between parseImportFile and the final getConfiguration call; it
     * is released before each new parse, on state save and on finish.
     */
    ini2phone converter       = null;
    private byte[] phonebookData = null;
    
 	/**
 	 * Filled by compareProfiles; the importProfile and useXauth flags the user sets on its entries
 	 * are read when Next is pressed.
 	 */
 	public List profiles = null;
 	 	
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
    	setContentView(LayoutIds.importwizardactivity);

    	Bundle b = getIntent().getExtras();
    	if (b == null) {
    		Log.e("NcpMon ImportWizard", "Import Activity started without Arguments");
    	}
    	fileName = b.getString("ImportFileName");
    	if (fileName == null) {
    		Log.e("NcpMon ImportWizard", "Import Activity started without Filename Argument");
    		finish();
    	}
    	deleteSourceFile = b.getBoolean("ImportFileDelete", false);
    	
		nextButton = (Button)findViewById(ViewIds.btnNext);
		nextButton.setOnClickListener(new CfgImportWizardClickListener(this));
		setNextButtonText(StringIds.import_wizard_button_next);
		
		// Created eagerly so that onBackPressed, with no step shown yet and currentFragment null,
		// does not match it and swallow Back.
		if (resultFragment == null)	resultFragment = new ImportProgressFragment();

 	   	// if the activity has restored its state, then we are responsible for restoring the fragment stack.
	   	if (savedInstanceState != null){
	   		FragmentManager fm = getFragmentManager();
	   	   	// After recreation every fragment field except resultFragment is null, so restored
	   	   	// back-stack fragments could never match currentFragment; emptying the stack leaves
	   	   	// the container for the next showFragment call.
	   	   	while(fm.getBackStackEntryCount() != 0){
	   	   		fm.popBackStackImmediate();
	   	   	}
	   	}	    	
 	}
 	
	@Override
	protected void onResume() {
		super.onResume();
		// The first wizard step starts from onMonServiceConnected, so nothing is shown until this
		// binding succeeds.
		if (!startMonService()) {
			Log.e("NcpMon ImportWizard", "failed to bind to vpn mon service");
		}
	}
	@Override
	protected void onPause() {
		if ((monService != null) || monBound) {
			monService.setUiActive(false);
			stopMonBinding();
		}
		// Pausing ends an unfinished wizard with RESULT_CANCELED, so leaving the screen abandons
		// the import; a wizard already finishing keeps its result.
		if (!isFinishing())
			finishWithResult(0, RESULT_CANCELED);
		
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if ((monService != null) && monBound) {
			stopMonBinding();
		}
		super.onDestroy();
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
	    // The converter is not kept across recreation; it is freed before this instance may be
	    // discarded.
	    if(converter != null) converter.release();
	    super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
	    super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void onBackPressed() {
		// Back is ignored while the progress step shows. On the key step, on selection without a
		// key, and on the error step it cancels the wizard; elsewhere it only pops one step, e.g.
		// from Xauth back to selection.
		if (currentFragment != resultFragment) {
			if ((currentFragment == keyFragment)
			    || ((currentFragment == profileFragment) && (!keyRequired))
			    || (currentFragment == errorFragment)) {
				cancelWizard();
			}
			super.onBackPressed();
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		switch (id) {
		// Id 2 is the password confirmation error box; its OK button is handled by
		// ImportWizardDialogListener.
		case 2:
			builder.setMessage(getString(StringIds.import_wizard_error_box_password_confirmation));
			builder.setTitle(getString(StringIds.import_wizard_error_box_title));
			builder.setPositiveButton("OK", new ImportWizardDialogListener(this));

			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}	
	@Override
	protected void onMonServiceConnected() {
    	File file = new File(fileName);

		// The checks are case-insensitive: "Profile.INI" is parsed directly, "x.WGX" opens the key
		// step, and other names still reach parseImportFile, which converts them with ext2ini
		// without a key.
		if (file.getName().toLowerCase().endsWith("ini")) {
			parseImportFile();
		} else if (file.getName().toLowerCase().endsWith("wgx")) {
			if (keyFragment == null) keyFragment = new ImportKeyFragment();
			showFragment(keyFragment);
			keyRequired = true;
		} else {
			parseImportFile();
		}
	}
	void onNextClicked(View v) {
    	if (currentFragment == null) {
			if (keyFragment == null) keyFragment = new ImportKeyFragment();
    		showFragment(keyFragment);
    		keyRequired = true;
    	} else if (currentFragment == keyFragment) {
    		// The key is stored for runExt2Ini, which parseImportFile calls for any non-ini file.
    		keyValue = keyFragment.getKeyText();
    		parseImportFile();
    	} else if (currentFragment == profileFragment) {
    		boolean metPreconditions = false;
    		
    		/* if at least one checkbox is checked go to xauth-import otherwise stay at profileFragment */
			for (Object o : profiles) {
				ProfileComparisonResult entry = (ProfileComparisonResult) o;
				if (entry.importProfile) metPreconditions = true;
    		}
			
			if (metPreconditions) {
				boolean nextStep = false;

				// The Xauth step is needed only when a checked profile uses Xauth and the ini
				// lacked its ID or password; e.g. importProfile true, useXauth true, xauthId ""
				// gives xauthIdFromIni false and opens it. With nothing checked, Next does
				// nothing.
				for (Object o : profiles) {
					ProfileComparisonResult entry = (ProfileComparisonResult) o;
					if ((entry.useXauth == true) && (entry.importProfile == true)) {
						if ((entry.xauthIdFromIni == false) || (entry.xauthPwFromIni == false)) {
							nextStep = true;
						}
					}
				}
	    		if(nextStep == true) {
	    			showXauthFragment();
	    		} else {
	    			showResultFragment();
	    		}
			}
    	} else if (currentFragment == xauthFragment) {
    		// Both calls must return true; otherwise Next leaves the user on the Xauth step.
    		if ((!xauthFragment.saveCredentials())||(!xauthFragment.applyCredentialsToAll())) {
    			return;
    		}
    		showResultFragment();
    	} else if (currentFragment == resultFragment) {
    		// A result code of 0 from the progress step means the phonebook can be built; any
    		// other code cancels.
    		if (resultFragment.getResultCode() == 0) {
                Log.v("NcpMon ImportWizard", "save new phonebook");
                DataBlock pbData = converter.getConfiguration();
                // A non-zero errorCode is logged to the service log at level 2 and to logcat,
                // shown as a toast, and the wizard is cancelled.
                if (pbData.errorCode != 0) {
                	monService.monLib.Log(2, "Import: GetConfiguration failed - error code: "
                			+ pbData.errorCode);
                    Log.e("NcpMon ImportWizard", "Import: GetConfiguration failed - error code: "
                			+ pbData.errorCode);
	        		Toast toast = Toast.makeText(this,
	        				"Configuration Import failed! Error: " + pbData.errorCode,
	        				Toast.LENGTH_SHORT);
	        		toast.show();
	        		cancelWizard();
	        		return;
                }
                
                // The phonebook is handed over before the source file is deleted, so a failed
                // delete only logs and does not affect the import.
                monService.monLib.SetNewPhonebookData(pbData.data, pbData.data.length); 
               
                if(deleteSourceFile == true) {
                	Log.v("NcpMon ImportWizard", "delete import file");
                	if(NcpUtils.deleteFile(fileName) == false) {
                		Log.v("NcpMon ImportWizard", "delete import file failed");
                	}
                }
                // Result 1 with RESULT_OK means imported; cancelWizard sends Result 0 with
                // RESULT_OK, and onPause sends 0 with RESULT_CANCELED.
                finishWithResult(1, RESULT_OK);
    		} else {
    			cancelWizard();
    		}
    	} else if (currentFragment == errorFragment) {
			cancelWizard();
    	}
    }
	private void cancelWizard() {
		finishWithResult(0, RESULT_OK);
	}
	private void finishWithResult(int result, int resultCode) {
        Log.v("NcpMon ImportWizard", "integrate failed -> close wizard");
        
        if(converter != null) converter.release();
		
        // The launching intent is reused as result data, so its original extras such as
        // ImportFileName go back together with FileName and Result.
        Intent data = getIntent();
		data.putExtra("FileName", fileName);
		data.putExtra("Result", result);
		setResult(resultCode, data);
		finish();
	}
	/**
     * Enables or disables the next/finish button.
     *
     * @param enabled
     *            If true - the button is enabled. If false - the button is
     *            disabled.
     */
    void setNextEnabled(boolean enabled) {
    	nextButton.setEnabled(enabled);
    }
    void setNextButtonText(int buttonTextId) {
    	nextButton.setText(buttonTextId);
    }
    void setCurrentFragment(Fragment currentFragment) {
    	this.currentFragment = currentFragment;
    }
    /**
     * Each step replaces the container and goes onto the back stack, which is what lets Back
     * return to the previous step.
     */
    void showFragment(Fragment fragment){
    	FragmentManager fm = getFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	ft.replace(ViewIds.importWizardFragment, fragment);
    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    	ft.addToBackStack(null);
    	ft.commit();
    }
    //parse file
    void parseImportFile() {
    	boolean success = false;
    	File file = new File(fileName);
    	String inputFile = "";
    	
    	// An ini file is used as is; any other file needs API level 16 (JELLY_BEAN) or higher and
    	// is read from the ext2ini output.
    	if (file.getName().toLowerCase().endsWith("ini")) {
    		inputFile = fileName;
    		success = true;
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				showError(getString(StringIds.import_wizard_error_api_too_low));
				return;
			}
			/* run ext2ini */
			success = runExt2Ini();
			if (!success) {
				showError(getString(StringIds.import_wizard_error_ext2ini_failed));
				return;
			}
			inputFile = NcpUtils.outImportIniFile;
		}

    	// For a wgx file a missing ext2ini output is reported as a decryption error even though
    	// the tool exited with 0.
    	if( (file.getName().toLowerCase().endsWith("wgx")) && (NcpUtils.fileExists(NcpUtils.outImportIniFile) == false)) {
    		showError(getString(StringIds.import_wizard_error_box_decrypt));
    		return;
    	}
    	
    	// The current phonebook from the service is what the imported profiles are compared
    	// against.
    	phonebookData = monService.monLib.GetPhonebookData();
    	if (phonebookData == null) {
            Log.v("NcpMon ImportWizard", "Get phonebook data failed");
    		showError(getString(StringIds.import_wizard_error_caption));
    		return;
    	}
    	
    	// A repeated parse, e.g. after going back to the key step and retrying, frees the previous
    	// converter first.
    	if(converter != null) converter.release();
    	converter = new ini2phone();
    	if(converter == null) {
            Log.v("NcpMon ImportWizard", "Create ini2phone object failed");
    		return;
    	}
    	success = converter.init();
    	if(success != true) {
            Log.v("NcpMon ImportWizard", "Init ini2phone object failed");
    		return;
    	}
    	// Each parse starts a fresh list, so entries from an earlier attempt do not remain.
    	profiles = new ArrayList<ProfileComparisonResult>();
    	int res = converter.compareProfiles(inputFile, phonebookData, profiles);
    	if(res == 0) {
    		// An empty xauthId or xauthPwd means the ini supplied none; these flags decide in
    		// onNextClicked whether the Xauth step is needed.
    		for (Object o : profiles) {
    			ProfileComparisonResult entry = (ProfileComparisonResult) o;
    			if(entry.xauthId.equals("") == true) {
    				entry.xauthIdFromIni = false;
    			} else {
    				entry.xauthIdFromIni = true;
    			}
    			if(entry.xauthPwd.equals("") == true) {
    				entry.xauthPwFromIni = false;
    			} else {
    				entry.xauthPwFromIni = true;
    			}
    		}
    		if (profileFragment == null) profileFragment = new ImportSelectionFragment();
    		showFragment(profileFragment);
    	} else {
    		// The non-zero code from compareProfiles is formatted into the error text.
    		showError(String.format(getString(StringIds.import_wizard_error_compareprofiles_failed), res));
    	}   	
    }
    void showXauthFragment() {
    	if (xauthFragment == null) xauthFragment = new XauthImportFragment();
    	showFragment(xauthFragment);
    }
    void showResultFragment() {
    	if (resultFragment == null) resultFragment = new ImportProgressFragment();
    	showFragment(resultFragment);
    }
    void showError(String text) {
    	if (errorFragment == null) errorFragment = new ImportErrorFragment();
    	errorFragment.setErrorMessage(text);
    	Log.e("NcpMon ImportWizard", "CfgImport ErrorMessage: " + text);
    	// The error step labels the button Finish, and Next there cancels the wizard.
    	setNextButtonText(StringIds.import_wizard_button_finish);
    	showFragment(errorFragment);
    }
    boolean runExt2Ini() {
    	Process p;
    	boolean success = true;
    	// Old output is deleted first so the existence check in parseImportFile reflects this run
    	// only.
    	NcpUtils.deleteFile(NcpUtils.outImportIniFile);
    	String [] cmd;
    	
    	if(keyRequired == true) {
    	    cmd = new String[]{NcpUtils.basePath + "/ext2ini", fileName, NcpUtils.outImportIniFile, "-key=" + keyValue};
    	} else {
    	    cmd = new String[]{NcpUtils.basePath + "/ext2ini", fileName, NcpUtils.outImportIniFile};
    	}
    	
    	try {
    		p = Runtime.getRuntime().exec(cmd);
    		// Blocks the calling thread until ext2ini exits; a non-zero exit gives false, and IO
    		// or interrupt failures are rethrown unchecked.
    		p.waitFor();
    		
    		int exitValue = p.exitValue();
    		if (exitValue != 0) {
    			Log.e("NcpMon ImportWizard", "CallExt2Ini failed: cmd=" + cmd + " exitValue=" + exitValue);
    			success = false;
    		}
    	} catch (IOException e) {
    		throw new RuntimeException(e);
    	} catch (InterruptedException e) {
    		throw new RuntimeException(e);
    	}
    	return success;
    }
}
