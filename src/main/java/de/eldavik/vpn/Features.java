/*
 * Answers the UI's feature questions from LicenseChecker. PKI comes from the engine licence info
 * last applied there, and every other feature from one of the checker's package tier tests. One
 * shared instance is handed out, and each getInstance call first refreshes its ignoreLocks from
 * the checker's active flag.
 */
package de.eldavik.vpn;

/**
 * Which parts of a profile this client offers, read from the licence facts the app has: the
 * package tiers of LicenseChecker and the engine's licence info that was last applied to it.
 */
public final class Features {
    private static final Features sInstance = new Features();

    /** Set while the parameters are unlocked; lock bits then do not apply. */
    public boolean ignoreLocks = false;

    public static Features getInstance() {
        // Refreshed on every call. A reference kept from an earlier call keeps the old value until
        // getInstance runs again.
        sInstance.ignoreLocks = LicenseChecker.getInstance().active;
        return sInstance;
    }

    public boolean hasPkiSupport() {
        ncpmonlibLicInfo licInfo = LicenseChecker.getInstance().licInfo;
        // False until licence info has been applied to the checker.
        return licInfo != null && licInfo.withPki;
    }

    public boolean hasOtpSupport() {
        return LicenseChecker.getInstance().hasAdvanced();
    }

    public boolean hasConnectionModeSupport() {
        return LicenseChecker.getInstance().hasExtended();
    }

    public boolean hasIkeV2Support() {
        return LicenseChecker.getInstance().hasPremium();
    }

    public boolean hasPathFinderSupport() {
        return LicenseChecker.getInstance().hasStandard();
    }

    public boolean hasManagementSupport() {
        return LicenseChecker.getInstance().hasEnterprise();
    }

    public boolean hasHaSupport() {
        return LicenseChecker.getInstance().hasBusiness();
    }
}
