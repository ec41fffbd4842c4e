/*
 * Shows a preference screen listing the files found in NCP/Import on external storage, grouped as
 * configuration files, user certificates, CA certificates and license files, together with options
 * to export or clear stored data. On every onResume the import and export directories are created,
 * the monitor service is bound and the screen is rebuilt from the current directory contents.
 * Ticking boxes copies nothing; pressing Back runs all chosen actions together in importSelected
 * and then finishes the activity. Results arriving in onActivityResult with a Result of 1 add file
 * names to importedFiles, which is kept across recreation through the saved state. After copying,
 * the bound service's library is asked to reload the phonebook, the cnf file or certificates, but
 * only when the service is bound and connected.
 */
package de.eldavik.vpn.ncpmon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.eldavik.vpn.LicenseChecker;
import de.eldavik.vpn.StringIds;

/**
 * Relies on the service, bound and connected fields and the bind and unbind calls that it does not
 * declare itself.
 */
public class ImportScreen extends ConnPreferenceActivity
{
	private final String tag = "NCP Import";
	
	private final int importType = 1;
	private final int exportType = 1;

	private PreferenceScreen preferenceScreen = null;
	/**
	 * These categories are created by buildScreen and read back by importSelected, so
	 * importSelected always works on the checkboxes from the most recent successful build.
	 */
	private PreferenceCategory configCategory = null;
	private PreferenceCategory userCertCategory = null;
	private PreferenceCategory caCertCategory = null;
	private PreferenceCategory licenseCategory = null;

	/**
	 * Read by importSelected. Each build recreates it unchecked, so deletion after import has to
	 * be chosen again on every visit.
	 */
	SwitchPreference deleteAfterImport = null;
	/**
	 * Set in onResume before buildScreen runs; every file check and copy builds its source path as
	 * importDir + "/" + name.
	 */
	String importDir;
	private String exportDir;
	/**
	 * The two certificate-clearing checkboxes are only created at the matching license level, so
	 * they can remain null.
	 */
	private CheckBoxPreference clearCaCerts = null;
	private CheckBoxPreference clearUserCerts = null;
	private CheckBoxPreference exportLogs = null;
	private CheckBoxPreference clearLogs = null;
	private CheckBoxPreference exportNcpphoneCfg = null;
	
	/**
	 * prepareCommandFiles runs on every resume, and isExpertMode decides whether buildScreen adds
	 * the directory chooser.
	 */
	private  CommandFileManager importHelper = new CommandFileManager ();
	
	private final String INSTCERTSCREEN_IMPORTED_FILES = "wizardImportedFiles";
	/**
	 * Holds the FileName values reported as successfully imported through onActivityResult;
	 * importSelected deletes each one when deleteAfterImport is checked.
	 */
	private ArrayList importedFiles = null;

	/**
	 * One listener instance, created in onCreate, is shared by every one-time configuration entry
	 * that buildScreen adds.
	 */
	private Preference.OnPreferenceClickListener fileClickListener = null;
	
	@Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);

        // Starts empty; onRestoreInstanceState later replaces it with the list saved before
        // recreation.
        importedFiles = new ArrayList();
        fileClickListener = new ImportFileClickListener (this);
	}

	@Override
	protected void onResume() {
	      // Check if external storage is available
	      if (!NcpUtils.isExternalStorageReadable()) {	    
	          // Can't read or write 
	          Toast.makeText(this, "removal storage is not available", Toast.LENGTH_SHORT).show();
	      }
	    
	      // Both directories sit under the external storage root. mkdirs also creates missing
	      // parents, and its result is ignored, so an existing directory is not treated as an
	      // error.
	      File   sdcard = Environment.getExternalStorageDirectory ();
	      importDir = sdcard.getPath ()+"/NCP/Import";
	      exportDir = sdcard.getPath ()+"/NCP/Export";
	      File   importDirectory = new File (importDir);
	      importDirectory.mkdirs ();
	      File   exportDirectory = new File (exportDir);
	      exportDirectory.mkdirs ();
	      
	      importHelper.prepareCommandFiles (this);

	      // A failed bind is only logged and the screen is still built; importSelected then skips
	      // the library reload commands because bound or connected is false.
	      if (!bindNcpMonService ()) {
	         Log.e(tag, "Bind Service failed");
	      }
	      
	      // buildScreen returns null when storage is unreadable, after it has shown dialog 1.
	      PreferenceScreen root = buildScreen();
	      setPreferenceScreen(root);
		    
		  super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Unbinds only when a service reference exists and the bound flag is set; the next
		// onResume binds again.
		if ((service != null) && bound) {
	        unbindNcpMonService ();
		}
		super.onPause ();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		switch(id) {		
		case 1:  // MessageBox: file storage is not available
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so the only way to close it is the OK button and its
			// ImportCancelListener.
			alertDialog.setCancelable(false);		
			alertDialog.setMessage(StringIds.importErrNotAvailable);
			alertDialog.setTitle(StringIds.importErrMsgBoxTitle);			
			alertDialog.setPositiveButton("OK", new ImportCancelListener(this));
			dlg = alertDialog.create();
			break;		
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}
	
    @Override
    public void onBackPressed() {
    	// Back runs every selected import, export and clear action before finishing. The boolean
    	// result is ignored, so the activity closes even when the library reloads were skipped.
    	importSelected();
        finish();
    }

    @Override
    protected void onNcpMonServiceConnected() {      
    	// connected stays false while the library is not ready, and importSelected then skips all
    	// reload commands.
    	if (service.isReady()) {
    		connected = true;
    	} else {
    		Log.v(tag,"Library not initialized");
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only request code 1 with a non-null data intent is handled. FileName and Result are read
       // from the extras, and only Result 1 records the file; for example, Result 0 leaves
       // importedFiles unchanged.
       if (requestCode == 1 &&  data != null) {
    	       Bundle extras = data.getExtras();
    	       String importedFileName = (String)extras.get("FileName");
    	       int success = (Integer)extras.get("Result");
    	       if ((success == 1) && (importedFiles != null)) {
    	    	   importedFiles.add(importedFileName);
    	       }
       }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
       	// Saving the list lets names of files imported before a recreation still be deleted after
       	// import.
       	outState.putStringArrayList(INSTCERTSCREEN_IMPORTED_FILES, importedFiles);
    	super.onSaveInstanceState (outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	importedFiles = savedInstanceState.getStringArrayList(INSTCERTSCREEN_IMPORTED_FILES);
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Fills the list with an "<up>" entry pointing at the parent directory, when one exists,
     * followed by each subdirectory of path whose name does not start with a dot; entry titles are
     * names and values are full paths. For example, /sdcard/NCP/Import containing the subdirectory
     * Old gives the entries <up> and Old, with the values /sdcard/NCP and /sdcard/NCP/Import/Old.
     * Plain files are left out.
     */
    private void loadDirectoryEntries (String path, ListPreference listPref) {
      	File fl = new File(path);
      	File[] files = fl.listFiles();
      	
    	  List<CharSequence> entries = new ArrayList<CharSequence>();
    	  List<CharSequence> value = new ArrayList<CharSequence>();
    	  if (fl.getParent() != null) {
    	     entries.add ("<up>");
    	     value.add (fl.getParent ());
    	  }
    	  
      	for (File f : files) {
      		if (f.isDirectory () && !f.getName ().startsWith (".")) {
      			entries.add(f.getName());
      			value.add(f.getPath ());
      		}
      	}
      	listPref.setEntries(entries.toArray(new CharSequence[entries.size ()]));
      	listPref.setEntryValues(value.toArray(new CharSequence[value.size ()]));
    }
    
    /**
     * Replaces the title and the summary with copies colored over their whole length. Both must be
     * non-null, because length() is called on each.
     */
    private void tintPreference (EditTextPreference pref, int color) {
    	CharSequence cs = pref.getTitle();
    	// Converting to String drops any spans already on the text, so only the new color span
    	// remains.
    	CharSequence sb = cs.subSequence (0, cs.length ());
		SpannableString ss = new SpannableString(sb.toString ());
		ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
		pref.setTitle (ss);
		
		cs = pref.getSummary();
    	sb = cs.subSequence (0, cs.length ());
		ss = new SpannableString(sb.toString ());
		ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
		pref.setSummary (ss);
    }
    
    /**
     * Returns null after showing dialog 1 when storage can't be read; otherwise it builds a fresh
     * screen and also stores it in preferenceScreen. Checkbox titles double as file names:
     * importSelected copies importDir + "/" + title, so a title must stay equal to the file name
     * it stands for.
     */
    final PreferenceScreen buildScreen()
	{
    	
    	PreferenceScreen screen = null;

    	if (!NcpUtils.isExternalStorageReadable()) {
    		showDialog (1);
   		} else {
		
    		preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
    		
        	// Disabled entry, tinted red, that only displays the fixed import directory.
        	EditTextPreference fixedImportDir  = new EditTextPreference (this);
        	fixedImportDir.setTitle(StringIds.importImportDir);
        	fixedImportDir.setSummary(importDir);
        	tintPreference (fixedImportDir, Color.RED);
        	fixedImportDir.setEnabled (false);
        	preferenceScreen.addPreference(fixedImportDir);

    		
    		// In expert mode a chooser is added and filled with the subdirectories of the current
    		// importDir.
    		if (importHelper.isExpertMode()) {
    			ListPreference pref = new ImportListPreference (this, this);
    			pref.setTitle("Import Directory");
    			pref.setDialogTitle("Choose Import Directory");
    			pref.setSummary(importDir);
    			loadDirectoryEntries (pref.getSummary().toString(), pref);
    			preferenceScreen.addPreference(pref);
    		}

    		deleteAfterImport = new SwitchPreference(this);
    		deleteAfterImport.setTitle(StringIds.importDeleteAfterImport);
    		deleteAfterImport.setChecked(false);
    		preferenceScreen.addPreference(deleteAfterImport);

        	configCategory = new PreferenceCategory (this);
        	configCategory.setTitle(StringIds.importScreenConfiguration);
        	preferenceScreen.addPreference(configCategory);    	
    		// Each fixed file name gets a checkbox only when that file exists in importDir. The
    		// title is the exact string that importFile compares against.
    		if (NcpUtils.fileExists(importDir +  "/" + "ncpphone.cfg")) {
    			CheckBoxPreference cfg1Pref = new CheckBoxPreference(this);
    			cfg1Pref.setTitle("ncpphone.cfg");
    			// The entry is disabled when bit 0x10 of minorVersion is set and the license is
    			// not active; the same test is applied to ncpphone.cnf and to the one-time files
    			// below.
    			if (((LicenseChecker.getInstance().minorVersion & 0x10) > 0) && !LicenseChecker.getInstance().active) {
    				cfg1Pref.setEnabled(false);
    			}
    			configCategory.addPreference(cfg1Pref);
    		}

    		if (NcpUtils.fileExists(importDir +  "/" + "ncpphone.cnf")) {
    			CheckBoxPreference cfg2Pref = new CheckBoxPreference(this);
    			cfg2Pref.setTitle("ncpphone.cnf");
    			if (((LicenseChecker.getInstance().minorVersion & 0x10) > 0) && !LicenseChecker.getInstance().active) {
    				cfg2Pref.setEnabled(false);
    			}
    			configCategory.addPreference(cfg2Pref);    			
    		}

    		// ncppki.conf and ncpdebug are never disabled by a license check.
    		if (NcpUtils.fileExists(importDir +  "/" + "ncppki.conf")) {
    			CheckBoxPreference cfg3Pref  = new CheckBoxPreference(this);
    			cfg3Pref.setTitle("ncppki.conf");
    			configCategory.addPreference(cfg3Pref);
    		}

    		if (NcpUtils.fileExists(importDir +  "/" + "ncpdebug")) {
    			CheckBoxPreference cfg4Pref  = new CheckBoxPreference(this);
    			cfg4Pref.setTitle("ncpdebug");
    			configCategory.addPreference(cfg4Pref);
    		}

        	// One-time configuration files become plain Preferences, not checkboxes, so
        	// importSelected's checkbox loop passes over them; a click on one goes to
        	// fileClickListener. listFiles returns null when the directory can't be read, which
        	// the null check covers.
        	File[] oneTimeConfigFiles = new File(importDir).listFiles(new ConfigFileFilter ());
        	if (oneTimeConfigFiles != null) {
	        	for (File f : oneTimeConfigFiles) {
	        		Preference pref = new Preference(this);
	        		pref.setTitle(f.getName());
	        		pref.setSummary(f.getAbsolutePath()); 
	        		pref.setOnPreferenceClickListener(fileClickListener);
	    			if (((LicenseChecker.getInstance().minorVersion & 0x10) > 0) && !LicenseChecker.getInstance().active) {
	    				pref.setEnabled(false);
	    			}
	        		configCategory.addPreference(pref);
	        	}		        	
        	}
        	
        	// The category exists only with premium, and importSelected reads userCertCategory
        	// only under the same hasPremium check.
        	if (LicenseChecker.getInstance().hasPremium()) {
            	userCertCategory = new PreferenceCategory (this);
            	userCertCategory.setTitle(StringIds.importScreenUserCerts);
            	preferenceScreen.addPreference(userCertCategory);
            	
	        	File[] p12certs = new File(importDir).listFiles(new P12FileFilter());
	        	if (p12certs != null) {
		        	for (File f : p12certs) {
		        		CheckBoxPreference pref = new CheckBoxPreference(this);
		        		pref.setTitle(f.getName());
		        		userCertCategory.addPreference(pref);
		        	}		        	
	        	}
        	}
        	
        	// Created only with standard; importSelected reads caCertCategory only behind the same
        	// hasStandard check.
        	if (LicenseChecker.getInstance().hasStandard()) {
	        	caCertCategory = new PreferenceCategory (this);
	        	caCertCategory.setTitle(StringIds.importScreenCACerts);
	        	preferenceScreen.addPreference(caCertCategory);
	        	
	        	File[] caCerts = new File(importDir).listFiles(new CertFileFilter());
	        	if (caCerts != null) {
		        	for (File f : caCerts) {
		        		CheckBoxPreference pref = new CheckBoxPreference(this);
		        		pref.setTitle(f.getName());
		        		caCertCategory.addPreference(pref);
		        	}			        	
	        	}
        	}

        	// The license category and importLicenseFiles are both guarded by the same
        	// trial-and-not-extended condition.
        	if (LicenseChecker.getInstance().isTrialFlag() && !LicenseChecker.getInstance().isExtended()) {
	        	licenseCategory = new PreferenceCategory (this);
	        	licenseCategory.setTitle(StringIds.importScreenLicFile);
	        	preferenceScreen.addPreference(licenseCategory);
	        	
	        	File[] licFiles = new File(importDir).listFiles(new LlslicFileFilter());
	        	if (licFiles != null) {
		        	for (File f : licFiles) {
		        		CheckBoxPreference pref = new CheckBoxPreference(this);
		        		pref.setTitle(f.getName());
		        		licenseCategory.addPreference(pref);
		        	}			        	
	        	}
        	}

        	PreferenceCategory exportCategory = new PreferenceCategory (this);
        	exportCategory.setTitle(StringIds.importScreenExport);
        	preferenceScreen.addPreference(exportCategory);
        	
        	exportLogs = new CheckBoxPreference(this);
        	exportLogs.setTitle(StringIds.importExportLogs);
        	exportCategory.addPreference(exportLogs);

        	exportNcpphoneCfg = new CheckBoxPreference(this);
        	exportNcpphoneCfg.setTitle(StringIds.importExportNcpphoneCfg);
    		// This test uses bit 0x20 of buildNumber rather than minorVersion, again only while
    		// the license is not active.
    		if (((LicenseChecker.getInstance().buildNumber & 0x20) > 0) && !LicenseChecker.getInstance().active) {
    			exportNcpphoneCfg.setEnabled(false);
    		}
        	exportCategory.addPreference(exportNcpphoneCfg);

        	PreferenceCategory clearCategory = new PreferenceCategory(this);
        	clearCategory.setTitle(StringIds.importScreenClear);
        	preferenceScreen.addPreference(clearCategory);
        	
        	clearLogs = new CheckBoxPreference(this);
        	clearLogs.setTitle(StringIds.importClearLogs);
        	clearLogs.setChecked(false);
        	clearCategory.addPreference(clearLogs);
        	
        	// Each certificate-clearing checkbox is created only at its license level;
        	// importSelected checks the level first, so the && stops before isChecked is called on
        	// a missing box.
        	if (LicenseChecker.getInstance().hasPremium()) {
        		clearUserCerts = new CheckBoxPreference(this);
        		clearUserCerts.setTitle(StringIds.importClearUserCerts);
        		clearUserCerts.setChecked(false);
	        	clearCategory.addPreference(clearUserCerts);
        	}
        	
        	if (LicenseChecker.getInstance().hasStandard()) {
        		clearCaCerts   = new CheckBoxPreference(this);
        		clearCaCerts.setTitle(StringIds.importClearCaCerts);
        		clearCaCerts.setChecked(false);
        		clearCategory.addPreference(clearCaCerts);
        	}
        	
        	screen = preferenceScreen;
    	}
        	
    	return screen;
		
	}
	
	/**
	 * Runs the chosen actions in a fixed order: clear stored certificates, copy the fixed
	 * configuration files, delete files listed in importedFiles, import certificates and license
	 * files, export configs, export and clear logs, and finally issue library reloads. Because
	 * clearing comes before the certificate import, ticking both clear and import leaves only the
	 * newly imported certificates. Returns false only when the service is missing, unbound or not
	 * connected, in which case the reloads are skipped; failed file operations do not change the
	 * result.
	 */
	private boolean	importSelected () {
		
		boolean success = true;
		
		// The local copy shadows the field; it is read once and passed to every helper, so all
		// imports see the same choice.
		boolean deleteAfterImport = this.deleteAfterImport.isChecked();

		// clear CA certificates
		if (LicenseChecker.getInstance().hasStandard() && this.clearCaCerts.isChecked()) {				    		
			deleteCaCerts ();
		}
		
	    // clear Premium certificates
    	if (LicenseChecker.getInstance().hasPremium() && this.clearUserCerts.isChecked()) {    		
    		deleteUserCerts ();
    	}
    	
    	boolean cfgImported = false;
    	boolean cnfImported = false;
    	
    	// check one time configuration files
    	for (int i=0; i < configCategory.getPreferenceCount(); i++) {
    		Preference pref = configCategory.getPreference(i);
    		if (pref instanceof CheckBoxPreference) {
    			CheckBoxPreference cb = (CheckBoxPreference) pref;
    			if (cb.isChecked()) {
    				String sourceFilename = cb.getTitle().toString();
    				// Each checked title is tried against all four fixed names, and importFile
    				// copies only on an exact match, so at most one call per checkbox copies
    				// anything. For example, the title "ncpphone.cnf" copies only in the second
    				// call and sets cnfImported; |= keeps a flag true once any copy succeeds.
    				cfgImported |= this.importFile(sourceFilename, "ncpphone.cfg", NcpUtils.phoneCfgFile, deleteAfterImport);
    				cnfImported |= this.importFile(sourceFilename, "ncpphone.cnf", NcpUtils.phoneCnfFile, deleteAfterImport);
    				this.importFile(sourceFilename, "ncppki.conf", NcpUtils.ppkiConfFile, deleteAfterImport);
    				// A successful ncpdebug copy to NcpUtils.debugDir is followed by a license
    				// refresh.
    				boolean debugImported = this.importFile(sourceFilename, "ncpdebug", NcpUtils.debugDir, deleteAfterImport);
    				if (debugImported) {
    					LicenseChecker.getInstance().refreshLicense ();
    				}
    			}
    		}
    	}
    	
		// delete one time configuration files
    	if (deleteAfterImport && (importedFiles != null)) {
    		// Each stored name is passed to deleteFile as it is; success or failure is only
    		// logged.
    		Iterator it = importedFiles.iterator();
    		while (it.hasNext()) {
    		  String fileName = (String)it.next();
    	      if (NcpUtils.deleteFile(fileName)) {
    	    	  Log.v(tag,"Deleted file: "+fileName);
    	      } else {
    	    	  Log.v(tag,"Delete file: "+fileName+" failed");
    	      }
    		}
    	}
    	
    	boolean userCertsImported = false;
    	boolean caCertsImported = false;
    	boolean licenseImported = false;
    	
    	// check import user certificates
    	if (LicenseChecker.getInstance().hasPremium()) {
    		// User certificates go to NcpUtils.certsDir; a true result later triggers
    		// CheckRenewCert.
    		userCertsImported = this.importCategoryFiles (userCertCategory, NcpUtils.certsDir, deleteAfterImport);
    	}

    	// check import certificate authority certificates
    	if (LicenseChecker.getInstance().hasStandard()) {
    		caCertsImported = this.importCategoryFiles (caCertCategory, NcpUtils.cacertsDir, deleteAfterImport);
    	}
    	
    	// check import licence files
    	if (LicenseChecker.getInstance().isTrialFlag() && !LicenseChecker.getInstance().isExtended()) {
    		// License files are copied into NcpUtils.basePath.
    		licenseImported = this.importLicenseFiles (licenseCategory, NcpUtils.basePath, deleteAfterImport);
    	}

    	// export ncpphone.cfg file if option is selected
    	if (this.exportNcpphoneCfg.isChecked()) {
    		this.exportConfigFiles (exportDir);
    	}
    	
    	// export and/or delete all log files as selected
    	this.exportAndClearLogs (exportDir, exportLogs.isChecked(), clearLogs.isChecked());
    	
    	// do pending commands
    	if ((service == null) || !bound || !connected) {
    		Log.v(tag,"Library not initialized -> can't read new data");
    		success = false;
    	} else {
        	// cfgImported triggers ReloadPhonebook and cnfImported triggers CheckAndReadCnfFile,
        	// while a certificate import in either category triggers a single CheckRenewCert.
        	if (cfgImported) {
        		service.monLib.ReloadPhonebook ();
        	}
        	if (cnfImported) {
        		service.monLib.CheckAndReadCnfFile ();
        	}
        	if (userCertsImported || caCertsImported) {
        		service.monLib.CheckRenewCert ();
        	}
        	if (cfgImported || cnfImported) {
        		// After a new cfg or cnf file, LicenseChecker's active flag is cleared;
        		// buildScreen's minorVersion and buildNumber checks read this flag.
        		LicenseChecker.getInstance().active = false;
        	}
    	}
    	
    	return success;
	}

	/**
	 * Copies importDir/filename to destFilename only when sourceFilename equals filename exactly,
	 * case included, and returns true only for a successful copy. For example, the arguments
	 * ("ncpphone.cfg", "ncpphone.cnf", ...) return false without touching any file. The source is
	 * deleted after a successful copy when requested; a failed delete is not reported.
	 */
	private boolean importFile ( String sourceFilename, String filename, String destFilename, boolean deleteAfterImport) {
		boolean success = false;
		if (sourceFilename.equals (filename)) {
			success = NcpUtils.copyFile(importDir + "/" + filename, destFilename, false);
			if (success) {
				Toast.makeText(this, filename + " imported", Toast.LENGTH_SHORT).show();
				if (deleteAfterImport) {
					NcpUtils.deleteFile(importDir + "/" + filename);
				}
			}
		}
		return success;
	}
	
	/**
	 * Copies each checked entry from importDir to the same name under directory and returns true
	 * if at least one copy succeeded. Every preference is cast to CheckBoxPreference, which
	 * matches buildScreen, since it adds only checkboxes to the certificate categories. The loop
	 * stops at the first null entry, and a source is deleted only after its copy succeeded and
	 * deletion was chosen.
	 */
	private boolean importCategoryFiles ( PreferenceCategory category, String directory, boolean deleteAfterImport) {
		boolean success = false;
		for (int i=0; i < category.getPreferenceCount(); i++) {
			CheckBoxPreference cb = (CheckBoxPreference) category.getPreference(i);
			if (cb == null) {
				break;
			}
			if (cb.isChecked()) {
				String filename = cb.getTitle().toString();
				boolean copied = NcpUtils.copyFile(importDir + "/" + filename, directory + "/" + filename, false);
				success |= copied;
				if (copied) {
					Toast.makeText(this, filename + " imported", Toast.LENGTH_SHORT).show();
					if (deleteAfterImport) {
						NcpUtils.deleteFile(importDir + "/" + filename);
					}
				}
			}
		}
		return success;
	}

	/**
	 * Works like importCategoryFiles, but after each checked file it also sends a broadcast with
	 * the RSUCHECKLLSFILE action and the destination path in the FILENAME extra. Here the toast,
	 * deletion and broadcast do not depend on the copy result.
	 */
	private boolean importLicenseFiles ( PreferenceCategory category, String directory, boolean deleteAfterImport) {
		boolean success = false;
		for (int i=0; i < category.getPreferenceCount(); i++) {
			CheckBoxPreference cb = (CheckBoxPreference) category.getPreference(i);
			if (cb == null) {
				break;
			}
			if (cb.isChecked()) {
				String filename = cb.getTitle().toString();
				success |= NcpUtils.copyFile(importDir + "/" + filename, directory + "/" + filename, false);
				Toast.makeText(this, filename + " imported", Toast.LENGTH_SHORT).show();
				if (deleteAfterImport) {
					NcpUtils.deleteFile(importDir + "/" + filename);
				}
				  Intent handleLicInstallIntent = new Intent();
			      handleLicInstallIntent.setAction("de.eldavik.vpn.monservice.custom.intent.action.RSUCHECKLLSFILE");
			      handleLicInstallIntent.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.FILENAME", directory + "/" + filename);
			      sendBroadcast (handleLicInstallIntent);
			}
		}
		return success;
	}

	/**
	 * Deletes each entry listed in NcpUtils.cacertsDir by rebuilding its path from the directory
	 * and the entry name, showing a toast per deleted file; failed deletions show nothing.
	 */
	private void deleteCaCerts () {
		File[] certs = new File(NcpUtils.cacertsDir).listFiles();
		for (File f : certs) {
			if (NcpUtils.deleteFile(NcpUtils.cacertsDir + "/" + f.getName())) {
				Toast.makeText(this, f.getName() + " deleted", Toast.LENGTH_SHORT).show();				        		
			}
		}		
	}
	
	/**
	 * Same as deleteCaCerts, applied to NcpUtils.certsDir.
	 */
	private void deleteUserCerts () {
		File[] certs = new File(NcpUtils.certsDir).listFiles();
		for (File f : certs) {
			if (NcpUtils.deleteFile(NcpUtils.certsDir + "/" + f.getName())) {
				Toast.makeText(this, f.getName() + " deleted", Toast.LENGTH_SHORT).show();				        		
			}
		}				
	}
	
	/**
	 * Copies the stored ncpphone.cfg and ncpphone.cnf into destination under those names, each
	 * only if it exists; the flags only decide whether a toast is shown.
	 */
	private void exportConfigFiles (String destination) {
		boolean cfgExported = false;
		boolean cnfExported = false;
		if (NcpUtils.fileExists(NcpUtils.phoneCfgFile)) {
			cfgExported = NcpUtils.copyFile (NcpUtils.phoneCfgFile, destination+"/ncpphone.cfg", false);
			if (cfgExported) {
				Toast.makeText(this, "ncpphone.cfg exported", Toast.LENGTH_SHORT).show();				        		
			}
		}
		if (NcpUtils.fileExists(NcpUtils.phoneCnfFile)) {
			cnfExported = NcpUtils.copyFile (NcpUtils.phoneCnfFile, destination+"/ncpphone.cnf", false);
			if (cnfExported) {
				Toast.makeText(this, "ncpphone.cnf exported", Toast.LENGTH_SHORT).show();				        		
			}
		}
	}
	
	/**
	 * Walks every entry of NcpUtils.logsDir, copying each one to destination under the same name
	 * when export is set and deleting it when clear is set.
	 */
	private void exportAndClearLogs (String destination, boolean export, boolean clear) {
		File[] logs = new File (NcpUtils.logsDir).listFiles();
		// For each log file the export runs before the delete, so a file marked for both is saved
		// first, and kept when its export fails.
		for (File f : logs) {
			boolean exported = false;
			if (export) {
				exported = NcpUtils.copyFile(NcpUtils.logsDir + "/" + f.getName(), destination + "/" + f.getName(), false);
				if (exported) {
					Toast.makeText(this, f.getName() + " exported", Toast.LENGTH_SHORT).show();
				}
			}
			// With export unset, exported stays false but !export is true, so clear on its own
			// deletes every log.
			if (clear && (exported || !export)) {
				if (NcpUtils.deleteFile(NcpUtils.logsDir + "/" + f.getName())) {
					Toast.makeText(this, f.getName() + " deleted", Toast.LENGTH_SHORT).show();				        		
				}
			}
		}				
	}
	
}
