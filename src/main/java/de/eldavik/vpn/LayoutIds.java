/*
 * Republishes the app's generated layout resource ids from R.layout as int constants under the
 * same names, so other code can refer to layouts through this class; each value is copied from
 * R.layout when the class is first initialized.
 */
package de.eldavik.vpn;

/**
 * @suppress
 */
public final class LayoutIds
{
	/**
	 * Each constant must keep the same name as its R.layout field, because that field exists only
	 * while a layout resource of that name is in the project.
	 */
	public static final int importwizardactivity   = R.layout.importwizardactivity;
	public static final int importwizarderror      = R.layout.importwizarderror;
	public static final int importwizardkey        = R.layout.importwizardkey;
	public static final int importwizardpage       = R.layout.importwizardpage;
	public static final int importwizardprogress   = R.layout.importwizardprogress;
	public static final int importwizardselection  = R.layout.importwizardselection;
	public static final int importwizardxauth      = R.layout.importwizardxauth;
	
	/**
	 * Renaming or deleting a layout file removes its R.layout field and makes this line fail to
	 * compile, so both places change together.
	 */
	public static final int licensefragment        = R.layout.licensefragment;
	public static final int licinfo                = R.layout.licinfo;
	public static final int log                    = R.layout.log;
	public static final int loglevel               = R.layout.loglevel;
	public static final int main                   = R.layout.main;
	public static final int mainvss                    = R.layout.mainvss;
	
	/**
	 * These are build-generated ids that can be renumbered between builds, so they should not be
	 * stored or compared across installs.
	 */
	public static final int managespace            = R.layout.managespace;
	public static final int paramunlockdlg         = R.layout.paramunlockdlg;
	public static final int pindlg                 = R.layout.pindlg;
	public static final int profilelist            = R.layout.profilelist;
	public static final int profilelistitem        = R.layout.profilelistitem;
	public static final int rsupasswddlg           = R.layout.rsupasswddlg;
	public static final int settingsgeneral        = R.layout.settingsgeneral;
	public static final int statistics             = R.layout.statistics;
	public static final int trace                  = R.layout.trace;
	public static final int trialdialog            = R.layout.trialdialog;
	public static final int widgetlayout           = R.layout.widgetlayout;
	public static final int xauthdlg               = R.layout.xauthdlg;
}
