package com.illuminex.commerce.message;

import java.util.Hashtable;

/**
 * Asks the server whether it can be reached and what the product costs.
 */
public class ClientVerificationRequest {

    public static final String CLIENT_VERSION = "clientVersion";
    public static final String PRODUCT_KEY = "productKey";
    public static final String SOURCE_KEY = "sourceKey";

    public String clientVersion;
    public String productKey;
    public String sourceKey;

    /** The fields that are set, under this class's keys. */
    public Hashtable getValueDictionary() {
        Hashtable values = new Hashtable();
        LicenseOrder.putIfSet(values, CLIENT_VERSION, clientVersion);
        LicenseOrder.putIfSet(values, PRODUCT_KEY, productKey);
        LicenseOrder.putIfSet(values, SOURCE_KEY, sourceKey);
        return values;
    }
}
