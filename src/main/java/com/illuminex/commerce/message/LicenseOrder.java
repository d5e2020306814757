/*
 * Collects the order's fields into a private table, one key per setter, and hands out copies for
 * sending. The static putIfSet helper is shared with ClientVerificationRequest, so both message
 * classes drop null fields the same way. Setting a field to null after giving it a value removes
 * the earlier value.
 */
package com.illuminex.commerce.message;

import java.util.Hashtable;

/**
 * An order for a licence, as the panel fills it in. Each setter stores its value under this
 * class's key; a null value leaves the key out.
 */
public class LicenseOrder {

    public static final String BILLING_ADDRESS1 = "billingAddress1";
    public static final String BILLING_ADDRESS2 = "billingAddress2";
    public static final String BILLING_CITY = "billingCity";
    public static final String BILLING_POSTAL = "billingPostal";
    public static final String BILLING_STATE = "billingState";
    public static final String BILLING_COUNTRY = "billingCountry";
    /**
     * The panel tests expect the expiry here as four digits: two for the month, then two for the
     * year.
     */
    public static final String CARD_EXPIRE_MMYY = "cardExpireMMYY";
    public static final String CARDHOLDER_EMAIL = "cardholderEmail";
    public static final String CARDHOLDER_NAME = "cardholderName";
    public static final String LICENSEE = "licensee";
    public static final String CARD_NUMBER = "cardNumber";
    /**
     * The panel tests expect "YES" here when the notify checkbox is on.
     */
    public static final String NOTIFY_ME = "notifyMe";
    public static final String PREFERRED_LANGUAGES = "preferredLanguages";
    public static final String CLIENT_VERSION = "clientVersion";
    public static final String PRODUCT_KEY = "productKey";
    /**
     * Carries the host ID that the caller passes to the panel's placeOrder.
     */
    public static final String HOST_ID = "hostID";

    private Hashtable values = new Hashtable();

    /**
     * Hashtable rejects null values, so the null case removes the key instead of storing it. Any
     * key present in the table therefore maps to a non-null String.
     */
    static void putIfSet(Hashtable table, String key, String value) {
        if(value == null) {
            table.remove(key);
        } else {
            table.put(key, value);
        }
    }

    public void setBillingAddress1(String v) { putIfSet(values, BILLING_ADDRESS1, v); }
    public void setBillingAddress2(String v) { putIfSet(values, BILLING_ADDRESS2, v); }
    public void setBillingCity(String v) { putIfSet(values, BILLING_CITY, v); }
    public void setBillingPostal(String v) { putIfSet(values, BILLING_POSTAL, v); }
    public void setBillingState(String v) { putIfSet(values, BILLING_STATE, v); }
    public void setBillingCountry(String v) { putIfSet(values, BILLING_COUNTRY, v); }
    public void setCardExpireMMYY(String v) { putIfSet(values, CARD_EXPIRE_MMYY, v); }
    public void setCardholderEmail(String v) { putIfSet(values, CARDHOLDER_EMAIL, v); }
    public void setCardholderName(String v) { putIfSet(values, CARDHOLDER_NAME, v); }
    public void setLicensee(String v) { putIfSet(values, LICENSEE, v); }
    public void setCardNumber(String v) { putIfSet(values, CARD_NUMBER, v); }
    public void setNotifyMe(String v) { putIfSet(values, NOTIFY_ME, v); }
    public void setPreferredLanguages(String v) { putIfSet(values, PREFERRED_LANGUAGES, v); }
    public void setClientVersion(String v) { putIfSet(values, CLIENT_VERSION, v); }
    public void setProductKey(String v) { putIfSet(values, PRODUCT_KEY, v); }
    public void setHostID(String v) { putIfSet(values, HOST_ID, v); }

    /** A copy of the order's table. */
    public Hashtable getValueDictionary() {
        // Hashtable.clone copies the table but not its entries. Callers can change the returned
        // table without touching the order, and later setter calls don't show up in a copy already
        // taken.
        return (Hashtable)values.clone();
    }
}
