/*
 * Drives the order panel end to end through RegistrarHost lines against a local LicenseServer. It
 * checks the prompts, which product view is shown and which controls are enabled. Each test gets a
 * fresh server and a temporary home folder whose two preference files seed the name, email and
 * city fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.illuminex.commerce.message.LicenseOrder;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The panel as the host stand-in loads and drives it: its nib, OrderController and the licence server stand-in. */
public class PanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LicenseServer server;

    private File preferences;

    @Before
    public void start() throws Exception {
        // An empty main folder becomes the main bundle, and its Config table points the panel's
        // server calls at this test's server.
        server = RegisterServiceTest.startServer(folder.newFolder("main"), "");
        File home = folder.newFolder("home");
        // Pointing user.home at the temporary folder keeps the panel's preference reads inside it,
        // so tests don't see one another's values.
        System.setProperty("user.home", home.getPath());
        preferences = new File(home, "Library/Preferences");
        preferences.mkdirs();
        Files.writeString(new File(preferences, "com.apple.mail.plist").toPath(),
                "{MailFullUserName = \"Mail Name\"; MailUserName = \"mail@example.org\";}");
        Files.writeString(new File(preferences, "com.omnigroup.OmniWeb.plist").toPath(), "{city = \"Web City\";}");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds a host, which loads the nib with a new OrderController, then feeds it each line in
     * turn. A line aimed at a disabled control only prints a notice, so the order of the lines
     * matters.
     */
    private static RegistrarHost host(String productKey, String... lines) throws Exception {
        RegistrarHost host = new RegistrarHost(productKey, "test-host");
        for(String line : lines) {
            host.handle(line);
        }
        return host;
    }

    /**
     * Starts with verify because the form's fields stay off until verification succeeds. It picks
     * no product, so multi-product tests add a product line.
     */
    private static final String[] FORM = {"verify", "cardNumber 4111-1111 1111 1111", "cardholderName Ann Smith",
        "cardholderEmail ann@example.org", "billingAddress1 1 Main St", "billingCity Springfield", "billingState IL",
        "billingPostal 62701", "billingCountry USA", "cardExpireMonth 3", "cardExpireYear 2005", "notifyMe on"};

    @Test
    public void openingFillsTheFieldsAndWaitsForVerify() throws Exception {
        OrderController panel = host("ExampleApp").panel;
        assertEquals("(2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009)", panel.cardExpireYear.itemTitles().toString());
        assertEquals("Mail Name", panel.cardholderName.stringValue());
        assertEquals("mail@example.org", panel.cardholderEmail.stringValue());
        assertEquals("Web City", panel.billingCity.stringValue());
        assertTrue(panel.summaryText.stringValue().startsWith("Welcome to the Examplesoft Registration Assistant."));
        // Until verify succeeds, the product box shows the verify-connection view and the form
        // fields and Order button stay off.
        assertSame(panel.verifyConnectionView, panel.productGroup.contentView());
        assertFalse(panel.cardNumber.isEnabled());
        assertFalse(panel.billingCountry.isEnabled());
        assertFalse(panel.orderButton.isEnabled());
    }

    @Test
    public void verifyShowsTheProductsOrWhyItFailed() throws Exception {
        OrderController single = host("ExampleApp", "verify").panel;
        assertSame(single.singleProductView, single.productGroup.contentView());
        assertEquals("Example App, one user: $19.95", single.singleProductText.stringValue());
        assertEquals("Example App costs $19.95. Please fill in your payment and billing details.", single.summaryText.stringValue());
        assertTrue(single.cardNumber.isEnabled());

        OrderController multi = host("ExampleSuite", "verify").panel;
        assertSame(multi.multiProductView, multi.productGroup.contentView());
        // Tag 1 holds the product's own choice text and tag 2 the special offer's.
        assertEquals("Example Suite: $39.95", multi.productMatrix.cellWithTag(1).title());
        assertEquals("Example Suite with a year of updates: $49.95", multi.productMatrix.cellWithTag(2).title());

        OrderController unknown = host("NoSuchProduct", "verify").panel;
        assertEquals("No product is sold under the key 'NoSuchProduct'.", unknown.summaryText.stringValue());
        assertSame(unknown.verifyConnectionView, unknown.productGroup.contentView());

        // With the server stopped, a new host's verify fails with a network message and the fields
        // stay off.
        server.stop();
        OrderController down = host("ExampleApp", "verify").panel;
        assertTrue(down.summaryText.stringValue().startsWith("A network failure ocurred"));
        assertFalse(down.cardNumber.isEnabled());
    }

    @Test
    public void theFormIsCheckedInOrderAsItIsFilledIn() throws Exception {
        // The bare field names set those fields to empty text. This clears the name, email and
        // city seeded from the preferences, so every field starts blank.
        RegistrarHost host = host("ExampleSuite", "verify", "cardholderName", "cardholderEmail", "billingCity");
        OrderController panel = host.panel;
        assertEquals("Please select one of the products to purchase.", panel.summaryText.stringValue());
        // Each step's prompt names the next thing still missing; a null prompt is not checked. The
        // Order button stays off throughout because billingCity is still empty.
        String[][] steps = {
            {"product 2", "Please enter your credit card number and expiration month and year."},
            {"cardNumber 4111-1111 x1111/1111", "Please provide the card holder's name as it appears on the front of the credit card."},
            {"cardholderName Ann Smith", "Please enter your email address and check it for accuracy. Your receipt will be delivered to this address."},
            {"cardholderEmail ann@example.org", "Please provide a street address, city, state/provice, ZIP or postal code and country. The address needs to match the billing address on file for the credit card number provided."},
            {"billingAddress1 1 Main St", null}, {"billingState IL", null}, {"billingPostal 62701", null}, {"billingCountry USA", null}};
        for(String[] step : steps) {
            host.handle(step[0]);
            if(step[1] != null) {
                assertEquals(step[0], step[1], panel.summaryText.stringValue());
            }
            assertFalse(step[0], panel.orderButton.isEnabled());
        }
        // The panel drops characters other than digits, dashes and spaces: "4111-1111 x1111/1111"
        // loses the x and the slash and becomes "4111-1111 11111111".
        assertEquals("4111-1111 11111111", panel.cardNumber.stringValue());
        host.handle("billingCity Springfield");
        // Filling the city, the last field still empty, completes the form and turns Order on.
        assertEquals("Your order is complete. Press 'Order' to buy the product you picked.", panel.summaryText.stringValue());
        assertTrue(panel.orderButton.isEnabled());
    }

    @Test
    public void theOrderIsSentAndItsRefusalShown() throws Exception {
        RegistrarHost host = host("ExampleSuite", FORM);
        // Tag 2 picks the special offer, so the order goes out under the special key rather than
        // the product key.
        host.handle("product 2");
        host.handle("order");
        OrderController panel = host.panel;
        // The order carries the card number as digits only, the expiry in MMYY form, YES for the
        // checked box and the cardholder name as licensee.
        assertEquals("4111111111111111", server.lastOrder.get(LicenseOrder.CARD_NUMBER));
        assertEquals("0305", server.lastOrder.get(LicenseOrder.CARD_EXPIRE_MMYY));
        assertEquals("YES", server.lastOrder.get(LicenseOrder.NOTIFY_ME));
        assertEquals("ExampleSuitePlus", server.lastOrder.get(LicenseOrder.PRODUCT_KEY));
        assertEquals("test-host", server.lastOrder.get(LicenseOrder.HOST_ID));
        assertEquals("Ann Smith", server.lastOrder.get(LicenseOrder.LICENSEE));
        assertEquals("Licensing failed: the order for 'ExampleSuitePlus' was refused: this stand-in for the licence server sells nothing.",
                panel.summaryText.stringValue());
        // A refused order leaves no licensee or licence. localizedString falls back to the key
        // itself when the bundle has no entry for it.
        assertNull(panel.licensee());
        assertNull(panel.license());
        assertEquals("License Install Failed", panel.localizedString("licenseNotInstalledTitle"));
        assertEquals("noSuchKey", panel.localizedString("noSuchKey"));

        // A second Order with the server stopped shows the connection message instead of a refusal
        // reason.
        server.stop();
        host.handle("order");
        assertEquals("Cannot contact license servers, check your Internet connection and try again later.", panel.summaryText.stringValue());
    }

    @Test
    public void theNextStartFillsInWhatWasTyped() throws Exception {
        // The first host orders with the full form and the server refuses. A second host started
        // afterwards still opens with the typed values filled in.
        host("ExampleApp", FORM).handle("order");
        OrderController panel = host("ExampleApp").panel;
        assertEquals("Ann Smith", panel.cardholderName.stringValue());
        assertEquals("ann@example.org", panel.cardholderEmail.stringValue());
        assertEquals("Springfield", panel.billingCity.stringValue());
        assertEquals("62701", panel.billingPostal.stringValue());
    }
}
