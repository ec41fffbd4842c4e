package de.eldavik.vpn;

/**
 *
 * Diese klasse dient dem haltend der XAuth daten eines Profils 
 *
 */
public class ncpmonlibXAuthData {
	
	// Masken fuer den XAuth-Dialog
	public static int XAUTH_DLG_MASK_USERNAME = 1;
	/**
	 * Mask bits are distinct powers of two (1, 2, 4, 8, 0x0100 = 256), so they combine with |.
	 * Username plus password is 3; test a bit with (mask & X) != 0.
	 */
	public static int XAUTH_DLG_MASK_PASSWORD = 2;
	public static int XAUTH_DLG_MASK_PASSWORDRENEW = 4;
	public static int XAUTH_DLG_MASK_DOMAINNAME = 8;
	public static int XAUTH_DLG_MASK_OTP_MODE = 0x0100;
	
	/**
	 * Text IDs are plain values, not bits, though USERNAME_PASSWORD equals 1 | 2. Like the masks,
	 * they are static but not final, so they can be reassigned and cannot be switch case labels.
	 */
	public static int XAUTH_DLG_TEXT_FROMTEXTFIELD = 0;
	public static int XAUTH_DLG_TEXT_USERNAME = 1;
	public static int XAUTH_DLG_TEXT_PASSWORD = 2;
	public static int XAUTH_DLG_TEXT_USERNAME_PASSWORD = 3;
	
	/**
	 * Typ
	 */
	public int type;
	
	/**
	 * Welche der Möglichen Nutzerdaten benötigt werden
	 */
	public int mask;
	
	/**
	 * Text-ID
	 */
	public int textId;
	
	/**
	 * Infotext
	 */
	public String text;
	
	/**
	 * Standardnutzername
	 */
	public String username;
	
	/**
	 * Standardpasswort
	 */
	public String password;
	
	/**
	 * OTPkey
	 */
	public String tokencode;
	
	/**
	 * Standarddomainname
	 */
	public String domainname;
	
	/**
	 * Nutzerdaten im Profil speichern
	 */
	public int saveToProfile;
	
	/**
	 * Rückgabewert des Dialogs
	 */
	public boolean ret;
	
	/**
	 * Wahr bedeutet Usernamensfelf nicht editierbar
	 */
	public boolean usernameLocked;
	
	/**
	 * Wahr bedeutet Passwortfeld nicht editierbar
	 */
	public boolean passwordLocked;
	
	/**
	 * Wahr bedeutet Speichern im Profil nicht möglich
	 */
	public boolean disableSaveInProfile;
	
	/**
	 * Initialisiert diverse klassenvariblen mit standardwerten
	 */
	public ncpmonlibXAuthData()
	{
		type = 0;
		mask = 0;
		textId = 0;
		text = new String("");
		username = new String("");
		password = new String("");
		tokencode = new String("");
		domainname = new String("");
		saveToProfile = 0;
		ret = false;
		usernameLocked = false;
		passwordLocked = false;
		disableSaveInProfile = false;
	}

}
