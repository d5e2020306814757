/*
 * Turns the server's answer to a verification request into public string fields and a private
 * success flag, all read once in the constructor. After that the fields are ordinary public
 * strings that callers may change, while the flag can only be read through transactionSucceeded.
 */
package com.illuminex.commerce.message;

import java.util.Hashtable;

/**
 * The server's answer to a ClientVerificationRequest. A null table stands for a call that failed:
 * the transaction did not succeed and every field stays null.
 */
public class ClientVerificationResponse {

    /**
     * These keys must match the names in the server's table; the test server strips the
     * product-key prefix from its catalog names and uses the rest as keys.
     */
    public static final String TRANSACTION_SUCCEEDED = "transactionSucceeded";
    public static final String MESSAGE = "message";
    public static final String PRODUCT_COST = "productCost";
    public static final String PRODUCT_CHOICE_TEXT = "productChoiceText";
    public static final String SPECIAL_KEY = "specialKey";
    public static final String SPECIAL_COST = "specialCost";
    public static final String SPECIAL_CHOICE_TEXT = "specialChoiceText";
    public static final String MESSAGE_FIRST_TIME = "messageFirstTime";
    public static final String MESSAGE_FORM_COMPLETE = "messageFormComplete";

    private boolean succeeded = false;

    public String message;
    public String productCost;
    public String productChoiceText;
    public String specialKey;
    public String specialCost;
    public String specialChoiceText;
    public String messageFirstTime;
    public String messageFormComplete;

    public ClientVerificationResponse(Hashtable values) {
        if(values == null) {
            return;
        }
        // Only a Boolean TRUE counts, so a missing key or a String such as "true" reads as
        // failure.
        succeeded = Boolean.TRUE.equals(values.get(TRANSACTION_SUCCEEDED));
        // Each cast throws ClassCastException if the table holds a non-String under that key.
        message = (String)values.get(MESSAGE);
        productCost = (String)values.get(PRODUCT_COST);
        productChoiceText = (String)values.get(PRODUCT_CHOICE_TEXT);
        specialKey = (String)values.get(SPECIAL_KEY);
        specialCost = (String)values.get(SPECIAL_COST);
        specialChoiceText = (String)values.get(SPECIAL_CHOICE_TEXT);
        messageFirstTime = (String)values.get(MESSAGE_FIRST_TIME);
        messageFormComplete = (String)values.get(MESSAGE_FORM_COMPLETE);
    }

    public boolean transactionSucceeded() {
        return succeeded;
    }

    /** True when a special offer came with both its key and its price. */
    public boolean hasSpecialAndPrice() {
        return specialKey != null && specialCost != null;
    }
}
