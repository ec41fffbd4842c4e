/*
 * Lists int IDs of the arrays behind each profile setting, one pair of value and name arrays per
 * setting, with exchange mode offered both with and without IKEv2.
 */
package de.eldavik.vpn;

/**
 * Ressourcen-IDs der Arrays fuer die Profileinstellungen
 */
public final class ProfileArrays {
	/**
	 * In every pair the names ID is exactly one below the values ID, for example 2131034117 and
	 * 2131034116.
	 */
	public static final int ikeIdTypeValues = 2131034117;
	
	public static final int ikeIdTypeNames = 2131034116;
	
	public static final int exchangeModeValuesWithIkeV2 = 2131034113;
	
	public static final int exchangeModeNamesWithIkeV2 = 2131034112;
	
	public static final int exchangeModeValues = 2131034115;
	
	public static final int exchangeModeNames = 2131034114;
	
	public static final int ipAddrAssignValues = 2131034119;
	
	public static final int ipAddrAssignNames = 2131034118;
	
	public static final int pathFinderProxyValues = 2131034125;

	public static final int pathFinderProxyNames = 2131034124;
	
	public static final int connectionModeValues = 2131034123;
	
	public static final int connectionModeNames = 2131034122;
	
	public static final int pfsGroupValues = 2131034121;
	
	public static final int pfsGroupNames = 2131034120;

}
