/*
 * Keeps one connection profile as public fields and copies them to and from an Android Bundle,
 * using each field's own name as its key. The constructor sets defaults, SaveToBundle writes every
 * field and LoadFromBundle overwrites every field, so a round trip through one bundle restores the
 * same values. A new field must be added in all three places, or it silently keeps its default or
 * drops out of the bundle.
 */
package de.eldavik.vpn;

import android.os.Bundle;

/**
 * Die Klasse dient dem Speichern von Profileigenschaften und der übertragung derselben in einem Bundle
 *
 */
public class ncpmonlibProfileSettings {
	/**
	 * Name des Profils
	 */
	public String profileName;
	
	/**
	 * Setingsprofile das als default gestartet wird
	 */
	public boolean defaultAfterRestart;
	
	/**
	 * Das Medium über das sich verbunden werden soll
	 */
	public int connectionMedium;
	
	/**
	 * Das Gateway
	 */
	public String gateway;
	
	/**
	 * Username zum authentifizieren
	 */
	public String userName;
	
	/**
	 * Passwort zum authentifizieren
	 */
	public String password;
	
	/**
	 * Zertifikat zum authentifizieren
	 */
	public int certConfigId;
	
	/**
	 * PSK zum authentifizieren
	 */
	public String presharedKey;
	
	/**
	 * Pathfinder verwenden oder nicht
	 */
	public boolean usePathFinder;
	
	/**
	 * XAuth verwenden oder nicht
	 */
	public boolean useXAuth;
	
	/**
	 * Timeout
	 */
	public int timeout;
	
	/**
	 * Komprimierung verwenden oder nicht
	 */
	public boolean compression;
	
	/**
	 * Verbindungsmodus
	 */
	public int connectionMode;
	
	/**
	 * Verwendung von OTP bei XAuth
	 */
	public int useOtpToken;
	
	/**
	 * IKE ID Typ
	 */
	public int ikeIdType;
	
	/**
	 * Eigene ID
	 */
	public String ikeId;
	
	/**
	 * Exchange Mode
	 */
	public int exchangeMode;
	
	/**
	 * Adresszuweisung
	 */
	public int addrAssignment;
	/**
	 * Like the other undocumented fields below, it only travels through the bundle and gets a
	 * constructor default; this class gives it no further meaning.
	 */
	public int addrAssignmentMask;
	public boolean addrAssignmentManualSelected;
	
	/**
	 * PFS gruppe
	 */
	public int pfsGroup;
	
	/**
	 * The two address strings are kept whether or not useHa is set; nothing here links them.
	 */
	public boolean useHa;
	public String haAddr1;
	public String haAddr2;
	
	public String dveSecret;
	public boolean useLastGateway;
	
	/**
	 * Five fixed network slots, each an int value with an int mask, all 0 after construction.
	 */
	public int vpnNetwork1;
	public int vpnNetwork1Mask;
	public int vpnNetwork2;
	public int vpnNetwork2Mask;
	public int vpnNetwork3;
	public int vpnNetwork3Mask;
	public int vpnNetwork4;
	public int vpnNetwork4Mask;
	public int vpnNetwork5;
	public int vpnNetwork5Mask;
	
	public boolean tunRelay;
	public int semAddr1;
	public int semAddr2;
	public int locks1;
	public int locks2;
	public int locks3;
	public int locks4;
	public int locks5;
	public int locks6;
	
	/**
	 * Einfach alle Klassenvariablen in ein Bundle schreiben
	 * @param bundle in dem die Daten gespeichert werden
	 */
	public void SaveToBundle(  Bundle bundle)
	{
		// Keys must match the strings read in LoadFromBundle letter for letter; a mismatch loads a
		// default instead of failing. A null bundle throws NullPointerException at this first put.
		bundle.putString("profileName", profileName );
		bundle.putBoolean("defaultAfterRestart", defaultAfterRestart);
		bundle.putInt("connectionMedium", connectionMedium);

		bundle.putString("gateway", gateway);
		bundle.putString("userName", userName);
		bundle.putString("password", password);
		bundle.putInt("certConfigId", certConfigId);
		bundle.putString("presharedKey", presharedKey);
		bundle.putBoolean("usePathFinder", usePathFinder);
		bundle.putBoolean("useXAuth", useXAuth);
		bundle.putInt("timeout", timeout);
		bundle.putBoolean("compression", compression);
		bundle.putInt("connectionMode", connectionMode);
		bundle.putInt("useOtpToken", useOtpToken);
		bundle.putInt("ikeIdType", ikeIdType);
		bundle.putString("ikeId", ikeId);
		bundle.putInt("exchangeMode", exchangeMode);
		bundle.putInt("addrAssignment", addrAssignment);
		bundle.putInt("addrAssignmentMask", addrAssignmentMask);
		bundle.putInt("pfsGroup", pfsGroup);
		// Written after pfsGroup here but read before it; the order does not matter, because each
		// value is looked up by key.
		bundle.putBoolean("addrAssignmentManualSelected", addrAssignmentManualSelected);
				
		bundle.putBoolean("useHa", useHa);
		bundle.putString("haAddr1", haAddr1);
		bundle.putString("haAddr2", haAddr2);
		bundle.putString("dveSecret", dveSecret);
		bundle.putBoolean("useLastGateway", useLastGateway);
		
		// Each network and its mask are put under separate keys, so both must be present for
		// LoadFromBundle to restore a slot fully.
		bundle.putInt("vpnNetwork1", vpnNetwork1);	
		bundle.putInt("vpnNetwork1Mask", vpnNetwork1Mask);
		bundle.putInt("vpnNetwork2", vpnNetwork2);	
		bundle.putInt("vpnNetwork2Mask", vpnNetwork2Mask);
		bundle.putInt("vpnNetwork3", vpnNetwork3);	
		bundle.putInt("vpnNetwork3Mask", vpnNetwork3Mask);
		bundle.putInt("vpnNetwork4", vpnNetwork4);	
		bundle.putInt("vpnNetwork4Mask", vpnNetwork4Mask);
		bundle.putInt("vpnNetwork5", vpnNetwork5);	
		bundle.putInt("vpnNetwork5Mask", vpnNetwork5Mask);
		
		bundle.putBoolean("tunRelay", tunRelay);
		bundle.putInt("semAddr1", semAddr1);
		bundle.putInt("semAddr2", semAddr2);
		bundle.putInt("locks1", locks1);
		bundle.putInt("locks2", locks2);
		bundle.putInt("locks3", locks3);
		bundle.putInt("locks4", locks4);
		bundle.putInt("locks5", locks5);
		bundle.putInt("locks6", locks6);
	}
	
	/**
	 * Einfach alle Klassenvariablen aus einem Bundle laden
	 * @param iBundle in dem die Daten sich befinden
	 */
	public void LoadFromBundle( Bundle iBundle)
	{
		// A key missing from the bundle gives null for Strings, 0 for ints and false for booleans,
		// not the constructor's defaults; for example, a bundle without ikeIdType leaves 0 rather
		// than 1.
		profileName = iBundle.getString("profileName");
		defaultAfterRestart = iBundle.getBoolean("defaultAfterRestart");
		connectionMedium = iBundle.getInt("connectionMedium");

		gateway = iBundle.getString("gateway");
		userName = iBundle.getString("userName");
		password = iBundle.getString("password");
		certConfigId = iBundle.getInt("certConfigId");
		presharedKey = iBundle.getString("presharedKey");
		usePathFinder = iBundle.getBoolean("usePathFinder");
		useXAuth = iBundle.getBoolean("useXAuth");
		timeout = iBundle.getInt("timeout");
		compression = iBundle.getBoolean("compression");
		connectionMode = iBundle.getInt("connectionMode");
		useOtpToken = iBundle.getInt("useOtpToken");
		ikeIdType = iBundle.getInt("ikeIdType");
		ikeId = iBundle.getString("ikeId");
		exchangeMode = iBundle.getInt("exchangeMode");
		addrAssignment = iBundle.getInt("addrAssignment");
		addrAssignmentMask = iBundle.getInt("addrAssignmentMask");
		addrAssignmentManualSelected = iBundle.getBoolean("addrAssignmentManualSelected");
		pfsGroup = iBundle.getInt("pfsGroup");
				
		// Every field is overwritten, so loading never merges with values already held.
		useHa = iBundle.getBoolean("useHa");
		haAddr1 = iBundle.getString("haAddr1");
		haAddr2 = iBundle.getString("haAddr2");
		dveSecret = iBundle.getString("dveSecret");
		useLastGateway = iBundle.getBoolean("useLastGateway");
		
		vpnNetwork1 = iBundle.getInt("vpnNetwork1");	
		vpnNetwork1Mask = iBundle.getInt("vpnNetwork1Mask");	
		vpnNetwork2 = iBundle.getInt("vpnNetwork2");	
		vpnNetwork2Mask = iBundle.getInt("vpnNetwork2Mask");	
		vpnNetwork3 = iBundle.getInt("vpnNetwork3");	
		vpnNetwork3Mask = iBundle.getInt("vpnNetwork3Mask");	
		vpnNetwork4 = iBundle.getInt("vpnNetwork4");	
		vpnNetwork4Mask = iBundle.getInt("vpnNetwork4Mask");	
		vpnNetwork5 = iBundle.getInt("vpnNetwork5");	
		vpnNetwork5Mask = iBundle.getInt("vpnNetwork5Mask");	
		
		
		// These lock and address ints are taken as stored, with no range check.
		tunRelay = iBundle.getBoolean("tunRelay");
		semAddr1 = iBundle.getInt("semAddr1");
		semAddr2 = iBundle.getInt("semAddr2");
		locks1 = iBundle.getInt("locks1");
		locks2 = iBundle.getInt("locks2");
		locks3 = iBundle.getInt("locks3");
		locks4 = iBundle.getInt("locks4");
		locks5 = iBundle.getInt("locks5");
		locks6 = iBundle.getInt("locks6");
	}
	
	/**
	 * Standardkonstruktor initialisiert diverse klassenvariablen
	 */
	public ncpmonlibProfileSettings()
	{
		// Every String starts empty rather than null, so code reading a fresh object can call
		// String methods without a null test.
		profileName = "";
		defaultAfterRestart = false;
		// Only connectionMedium, ikeIdType and exchangeMode get nonzero int defaults, namely 8, 1
		// and 2; every other int starts at 0 and every boolean at false.
		connectionMedium = 8;
		gateway = "";
		userName = "";
		password = "";
		
		certConfigId = 0;
		presharedKey = "";
		usePathFinder = false;
		useXAuth = false;
		timeout = 0;
		compression = false;
		connectionMode = 0;
		useOtpToken = 0;
		ikeIdType = 1;
		ikeId = "";
		exchangeMode = 2;
		addrAssignment = 0;
		addrAssignmentMask = 0;
		pfsGroup = 0;
		addrAssignmentManualSelected = false;
		
		useHa = false;
		haAddr1 = "";
		haAddr2 = "";
		dveSecret = "";
		useLastGateway = false;
		
		// The network slots and their masks all start at 0, the same value a missing key yields on
		// load.
		vpnNetwork1 = 0;
		vpnNetwork1Mask = 0;
		vpnNetwork2 = 0;	
		vpnNetwork2Mask = 0;	
		vpnNetwork3 = 0;	
		vpnNetwork3Mask = 0;	
		vpnNetwork4 = 0;	
		vpnNetwork4Mask = 0;	
		vpnNetwork5 = 0;	
		vpnNetwork5Mask = 0;	
		
		// These explicit zeros and false match Java's own field defaults, so removing them would
		// not change a new object.
		tunRelay = false;
		semAddr1 = 0;
		semAddr2 = 0;
		locks1 = 0;
		locks2 = 0;
		locks3 = 0;
		locks4 = 0;
		locks5 = 0;
		locks6 = 0;
	}
}
