/*
 * Re-exports generated menu resource ids from R.menu under matching names, read once when the
 * class is initialized.
 */
package de.eldavik.vpn;

/**
 * @suppress
 */
public final class MenuIds
{
	public static final int log_options      = R.menu.log_options;
	public static final int main_options     = R.menu.main_options;
	public static final int main_options_vss     = R.menu.main_options_vss;
	public static final int profile_conf_options = R.menu.profile_conf_options;
}
