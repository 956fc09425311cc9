/*
 * Gives static access to the three URL groups that JsonFields fills from the settings file's
 * portalUrls, casinoUrls and cashierUrls keys. Each call goes through AppConfig.instance(), so the
 * first call may load the file. A group whose key is absent keeps its empty instance, and any page
 * the file omits is null.
 */
package com.dalmenia.betdroid_lib.brandconfig;

/** The brand's web pages, from the app's settings. */
public final class AppUrls {

    private AppUrls() {
    }

    public static Portal portal() {
        return AppConfig.instance().portalUrls;
    }

    public static Casino casino() {
        return AppConfig.instance().casinoUrls;
    }

    public static Cashier cashier() {
        return AppConfig.instance().cashierUrls;
    }

    /**
     * regulation and workflow have no getters, so callers read those fields directly.
     */
    public static class Portal {
        public String postLogin;
        public String accountLimits;
        public String depositLimits;
        public String myBonusHistory;
        public String myBonuses;
        public String selfExclusion;
        public String transactionHistory;
        public String regulation;
        public String workflow;

        public String getPostLogin() { return postLogin; }
        public String getAccountLimits() { return accountLimits; }
        public String getDepositLimits() { return depositLimits; }
        public String getMyBonusHistory() { return myBonusHistory; }
        public String getMyBonuses() { return myBonuses; }
        public String getSelfExclusion() { return selfExclusion; }
        public String getTransactionHistory() { return transactionHistory; }
    }

    public static class Casino {
        public String myFreeSpins;

        public String getMyFreeSpins() { return myFreeSpins; }
    }

    /**
     * deposit and quickDeposit have no getters and are read as fields.
     */
    public static class Cashier {
        public String paymentHistory;
        public String deposit;
        public String quickDeposit;

        public String getPaymentHistory() { return paymentHistory; }
    }
}
