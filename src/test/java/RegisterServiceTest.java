/*
 * Calls RegisterService directly against a local LicenseServer and checks what each call returns
 * and what the server received. The server's address reaches the service only through the main
 * bundle's Config table. Each test starts its own server and stops it afterwards, and some stop it
 * mid-test to see how a call behaves when the server can't be reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.illuminex.commerce.License;
import com.illuminex.commerce.message.ClientVerificationResponse;
import com.illuminex.commerce.message.LicenseOrder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** RegisterService through the GLUE replacement and the Config table, against the licence server stand-in. */
public class RegisterServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    LicenseServer server;

    private final RegisterService service = new RegisterService();

    /** Starts the stand-in on a free port and makes the main bundle's Config table point at it. */
    static LicenseServer startServer(File mainBundle, String moreConfig) throws IOException {
        LicenseServer server = new LicenseServer(0);
        Files.writeString(new File(mainBundle, "Config.strings").toPath(), "\"IXRegistrar_proxyHost\" = \"localhost\";\n"
                + "\"IXRegistrar_proxyPort\" = \"" + server.port() + "\";\n" + moreConfig);
        System.setProperty("com.apple.cocoa.mainBundle", mainBundle.getPath());
        return server;
    }

    @Before
    public void start() throws IOException {
        server = startServer(folder.getRoot(), "");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void verifyAnswersFromTheCatalogOrFails() {
        ClientVerificationResponse single = service.verifyServices(OrderController.defaultServiceURL, "ExampleApp", "Default");
        assertTrue(single.transactionSucceeded());
        assertEquals("$19.95", single.productCost);
        assertEquals("Example App, one user: $19.95", single.productChoiceText);
        // ExampleApp comes back without a complete special offer.
        assertFalse(single.hasSpecialAndPrice());

        ClientVerificationResponse special = service.verifyServices(OrderController.defaultServiceURL, "ExampleSuite", "Default");
        assertTrue(special.hasSpecialAndPrice());
        assertEquals("ExampleSuitePlus", special.specialKey);
        assertEquals("$49.95", special.specialCost);
        assertEquals("Example Suite with a year of updates: $49.95", special.specialChoiceText);

        // For an unknown key, the server finds no catalog name starting with "NoSuchProduct.". Its
        // table then holds only the success flag, set to false, so the server adds the message.
        ClientVerificationResponse unknown = service.verifyServices(OrderController.defaultServiceURL, "NoSuchProduct", "Default");
        assertFalse(unknown.transactionSucceeded());
        assertEquals("No product is sold under the key 'NoSuchProduct'.", unknown.message);

        server.stop();
        // With the server down, the call still returns a response rather than throwing; it reports
        // failure and has no cost.
        ClientVerificationResponse down = service.verifyServices(OrderController.defaultServiceURL, "ExampleApp", "Default");
        assertFalse(down.transactionSucceeded());
        assertNull(down.productCost);
    }

    @Test
    public void orderIsSentWholeAndRefused() {
        LicenseOrder order = new LicenseOrder();
        order.setProductKey("ExampleApp");
        order.setCardNumber("4111111111111111");
        order.setHostID("host");
        // Setting null removes the key, so the table that arrives holds just the product key, card
        // number and host ID: three entries.
        order.setBillingAddress2(null);

        License license = service.placeOrder(OrderController.defaultServiceURL, order, "$19.95");
        // The server's table equals a fresh copy of the order's, so the service sends the table
        // unchanged.
        assertEquals(order.getValueDictionary(), server.lastOrder);
        assertEquals(3, server.lastOrder.size());
        assertEquals(Boolean.FALSE, license.getTransactionSuccessful());
        assertEquals("the order for 'ExampleApp' was refused: this stand-in for the licence server sells nothing.", license.getReason());
        assertNull(license.getLicenseString());

        server.stop();
        // Once the server is down, placeOrder returns null rather than a License.
        assertNull(service.placeOrder(OrderController.defaultServiceURL, order, "$19.95"));
    }

    @Test
    public void debugInConfigTurnsOnLogging() throws IOException {
        server.stop();
        // Restarts the server so that Config now also holds the debug entry.
        server = startServer(folder.getRoot(), "\"IXRegistrar_debug\" = \"yes\";");
        try {
            service.verifyServices(OrderController.defaultServiceURL, "ExampleApp", "Default");
            assertEquals("HTTP,SOAP,ERROR,EXCEPTION", System.getProperty("electric.logging"));
            assertEquals("all", System.getProperty("javax.net.debug"));
            assertEquals("all", System.getProperty("java.security.debug"));
        } finally {
            // System properties are shared by the whole JVM. They are cleared even when an
            // assertion fails, so later tests run without the logging.
            System.clearProperty("electric.logging");
            System.clearProperty("javax.net.debug");
            System.clearProperty("java.security.debug");
        }
    }
}
