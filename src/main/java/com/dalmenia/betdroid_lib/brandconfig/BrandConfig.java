/*
 * Four portal flags filled by name from the settings file's brand object; each stays false when
 * its key is missing, and the getters only return the fields.
 */
package com.dalmenia.betdroid_lib.brandconfig;

/** What the brand's web portal offers, from the app's settings. */
public class BrandConfig {
    public boolean showAccountChanges;
    public boolean kycVerificationEnabled;
    public boolean accountLimitsPage;
    public boolean financialLimitsPage;

    public boolean isShowAccountChanges() {
        return showAccountChanges;
    }

    public boolean isKYCVerificationEnabled() {
        return kycVerificationEnabled;
    }

    public boolean hasAccountLimitsPage() {
        return accountLimitsPage;
    }

    public boolean hasFinancialLimitsPage() {
        return financialLimitsPage;
    }
}
