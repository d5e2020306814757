package com.illuminex.commerce;

import java.util.Hashtable;

/**
 * The licence server's web service. Each call takes and returns a table whose keys are the
 * constants of the message classes and of License.
 */
public interface ILicenseRegistrar {

    /** Takes LicenseOrder's table; answers with License's table. */
    public Hashtable placeOrder(Hashtable order);

    /** Takes ClientVerificationRequest's table; answers with ClientVerificationResponse's table. */
    public Hashtable verifyServices(Hashtable request);
}
