/*
 * Holds the process-wide license state in one instance created when the class loads. Construction
 * calls refreshLicense, which sets licensed from whether NcpUtils reports debugDir as present.
 * verifyPackage then reads the package versionCode and sets fallback, vssLicense, trialLicense,
 * extendedLicense and expired by comparing the SHA-256 hex of the package name with fixed digests.
 * Until verifyPackage runs, only fallback is true. Callers read the result through the getters,
 * and several tier checks all return vssLicense || trialLicense.
 */
package de.eldavik.vpn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import de.eldavik.vpn.ncpmon.NcpUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LicenseChecker
{
    /**
     * Because the instance is built during class initialization, refreshLicense has already run by
     * the time getInstance returns, and getInstance never returns null.
     */
    private static LicenseChecker sInstance = new LicenseChecker();

    private boolean                 licensed = false;
    /**
     * Starts true, and verifyPackage sets it back to true on every failure path and for an
     * unmatched digest.
     */
    private boolean                 fallback = true;
    private boolean                 vssLicense = false;
    private boolean                 trialLicense = false;
    private boolean                 expired = false;
    private boolean                 extendedLicense = false;
    /**
     * Stays 0 until verifyPackage finds the package; a failed lookup keeps whatever an earlier
     * call stored.
     */
    private int                     versionCode = 0;
    /**
     * Written together by setVersion and 0 until it is called; being public, other code can also
     * change them directly.
     */
    public int                      majorVersion = 0;
    public int                      minorVersion = 0;
    public int                      buildNumber = 0;
    public boolean                  active = false;

    public boolean					enabled = false;
    /**
     * Holds whatever applyLicenseInfo last received, including null.
     */
    ncpmonlibLicInfo                licInfo = null;
    
    private LicenseChecker()
    {
        refreshLicense();
    }

    /**
     * Get singleton instance of LicenseChecker
     */
    public static LicenseChecker getInstance()
    {
        return sInstance;
    }


    /**
     * Checks for the file again on every call, so licensed follows the current state of debugDir
     * rather than a cached answer.
     */
    public void refreshLicense()
    {
    	if (( NcpUtils.fileExists(NcpUtils.debugDir) ))
    	{
    		licensed = true;
    	}
    	else
    		licensed = false;
    }

    
    public void setVersion(int major, int minor, int build )
    {
        majorVersion = major;
        minorVersion = minor;
        buildNumber  = build;
    }
    
    public void setEnabled( boolean state )
    {
        enabled = state;
    }
    
    
    /**
     * Must be called with a Context before the flags mean anything beyond their defaults; each
     * call overwrites all five flags, so nothing from an earlier call survives.
     */
    public void verifyPackage( Context context )
    {
        final String pkg = context.getPackageName();
        
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo( pkg, 0);
            // The version code is read before hashing, so it is updated even when the digest step
            // later fails.
            versionCode = pInfo.versionCode;
        }
        catch( PackageManager.NameNotFoundException e)
        {
            // A missing package leaves only fallback set and returns before hashing.
            Log.e("Vpn VerInfo", "Get pkg name failed");
            fallback = true;
            vssLicense = false;
            trialLicense = false;
            extendedLicense = false;
            expired = false;
            return;
        }
        
        // the license flags are chosen by the SHA-256 hash of the package name
        String h = sha256Hex( pkg );
        // sha256Hex returns an empty result only when SHA-256 is unavailable; that case gets the
        // same fallback-only flags as a failed package lookup.
        if (h.equals("") )
        {
                Log.e("Vpn VerInfo", "Get h failed");
                fallback = true;
                vssLicense = false;
                trialLicense = false;
                extendedLicense = false;
                expired = false;
        }
        else
        {
            // The digests are compared as 64 lowercase hex characters, which is the form sha256Hex
            // produces; a digest in uppercase would never match.
            if (h.equals("1227abaf83c5784325a95164c4b80dd9ee8a79f976be2eb51c3e94ace377f03a") )
            {
                fallback = false;
                vssLicense = false;
                trialLicense = false;
                extendedLicense = false;
                expired = false;
            }
            else if (h.equals("9ce9d2b6b78aac658a4304835f29be410985f453fa8fe0dc63d5e802cb213903") )
            {
                fallback = true;
                vssLicense = false;
                trialLicense = false;
                extendedLicense = false;
                expired = false;
            }
            else if (h.equals("c9661b9846cdd56773fa5398745b19e6c82fe124db1ce111b9c59535b2cd0180") )
            {
                fallback = false;
                vssLicense = true;
                trialLicense = false;
                extendedLicense = false;
                expired = false;
            }
            else if (h.equals("30f328da5585b19c4bd9d2f9d25ca2f897525541f6a26326a3114e83a1ee9b7a") )
            {
                fallback = true;
                vssLicense = true;
                trialLicense = false;
                extendedLicense = false;
                expired = false;
            }
            else if (h.equals("54c46aa56faa8b7d09ad7122d71abd975421ce8d9c815603983f50e33acca286") )
            {
                fallback = false;
                vssLicense = false;
                trialLicense = true;
                extendedLicense = false;
                expired = false;
            }
            else if (h.equals("3b33f40310d2563ace0478bae31d7282f95d2b182b6b19e53fd7896e450805e1") )
            {
                fallback = false;
                vssLicense = false;
                trialLicense = true;
                extendedLicense = true;
                expired = false;
            }
            else if (h.equals("5d75a7246a142897f1fc676583298ddcd5ad1559df16cdf4c71fe305d70ecb57") )
            {
                // This is the only branch that sets expired, so it is the only case in which
                // isNotBlocked returns false.
                fallback = false;
                vssLicense = false;
                trialLicense = false;
                extendedLicense = false;
                expired = true;
            }
            else
            {
            	// Any package name whose digest matches none of the fixed values ends in the
            	// fallback-only state.
            	fallback = true;
                vssLicense = false;
                trialLicense = false;
                extendedLicense = false;
                expired = false;
            }
        }
    }
    
    public void applyLicenseInfo(ncpmonlibLicInfo licInfo)
    {
        this.licInfo = licInfo;
    }

    
    /**
     * Returns the digest as lowercase hex, two characters per byte, or an empty string if the
     * algorithm cannot be obtained.
     */
    private String sha256Hex( final String pkg )
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("SHA-256");
        }
        catch( NoSuchAlgorithmException e )
        {
            e.printStackTrace();
            return "";
        }

        // getBytes() uses the platform default charset, which is UTF-8 on Android, so the digest
        // is taken over the UTF-8 bytes of the package name.
        md.update(pkg.getBytes());
        byte byteData[] = md.digest();

        // convert the bytes to hex format
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < byteData.length; i++ )
        	sb.append( Integer.toString( (byteData[i] & 0xFF) + 0x100, 16).substring(1));

        return sb.toString();
    }

    public boolean hasPremium()
    {
        // True when either flag was set by verifyPackage; hasAdvanced, hasExtended, hasStandard,
        // hasBusiness and hasEnterprise return the same expression.
        return vssLicense || trialLicense;
    }

    public boolean hasAdvanced()
    {
        return vssLicense || trialLicense;
    }

    public boolean hasExtended()
    {
        return vssLicense || trialLicense;
    }

    public boolean isNotBlocked()
    {
    	return !expired;
    }
    
    public boolean hasStandard()
    {
        return vssLicense || trialLicense;
    }

    public boolean hasBusiness()
    {
        return vssLicense || trialLicense;
    }

    public boolean hasEnterprise()
    {
        return vssLicense || trialLicense;
    }

    public boolean isTrialLicense()
    {
        return trialLicense;
    }
    
    public boolean isVssLicense()
    {
        return vssLicense;
    }

    /**
     * Returns the same field as isTrialLicense.
     */
    public boolean isTrialFlag()
    {
        return trialLicense;
    }

    public boolean isFallback()
    {
        return fallback;
    }

    public boolean isExpired()
    {
        return expired;
    }

    public int getVersionCode()
    {
        return versionCode;
    }

    public boolean isExtended()
    {
        return extendedLicense;
    }

    /**
     * Reflects the last call to refreshLicense, not verifyPackage.
     */
    public boolean isLicensed()
    {
    	return licensed;
    }
}
