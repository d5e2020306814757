package com.illuminex.commerce;

import java.util.Hashtable;

/**
 * The server's answer to an order: whether it went through, and the licence it issued or the
 * reason it did not.
 */
public class License {

    public static final String TRANSACTION_SUCCESSFUL = "transactionSuccessful";
    public static final String LICENSEE = "licensee";
    public static final String LICENSE_STRING = "licenseString";
    public static final String REASON = "reason";

    private Hashtable values;

    public License(Hashtable values) {
        this.values = values;
    }

    /** TRUE only when the table says so. */
    public Boolean getTransactionSuccessful() {
        return Boolean.valueOf(Boolean.TRUE.equals(values.get(TRANSACTION_SUCCESSFUL)));
    }

    public String getLicensee() {
        return (String)values.get(LICENSEE);
    }

    public String getLicenseString() {
        return (String)values.get(LICENSE_STRING);
    }

    public String getReason() {
        return (String)values.get(REASON);
    }
}
