/*
 * Drives a Cocoa registration panel that buys a product license. awakeFromNib fills the billing
 * fields from saved defaults and shows the verification view, getPrice asks the license server for
 * the offer and its price, and placeOrder sends the filled-in order and keeps the returned
 * licensee and license. productPrice is the shared switch: while it is null, the payment and
 * billing controls and the order button stay disabled, and placeOrder only runs verification.
 * Text-change and product actions rerun validateFields, whose message goes to the summary text and
 * whose anyErrors flag, through updatePanelState, gates the order button.
 */
import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSControl;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.illuminex.commerce.License;
import com.illuminex.commerce.message.ClientVerificationResponse;
import com.illuminex.commerce.message.LicenseOrder;

import java.text.StringCharacterIterator;
import java.util.Enumeration;

public class OrderController {

	/**
	 * Endpoint used for both verification and ordering; getPrice and placeOrder pass it to
	 * RegisterService.
	 */
	public static final String defaultServiceURL = "https://commerce.vendor.example:8006/glue/urn:buylicense.wsdl";

	/**
	 * Fallback sent to the server when the IXRegistrar_sourceKey marketing value is not set.
	 */
	public static final String defaultSourceKey = "Default";

	/**
	 * Cleared by the first validateFields call made after a price is known, so that call returns
	 * the server's messageFirstTime instead of checking the fields.
	 */
	private boolean firstTime = true;

	/**
	 * Starts true so the order button stays disabled; only validateFields sets it false, and only
	 * when every required field is filled.
	 */
	private boolean anyErrors = true;

	/**
	 * Key and price of the plain offer, both set by getPrice from a successful verification; a
	 * null productPrice means no verification has succeeded yet.
	 */
	private String productKey = null;

	private String productPrice = null;

	/**
	 * Set only when the server offers a second, special product; a non-null value makes placeOrder
	 * and validateFields look at productMatrix.
	 */
	private String specialKey = null;

	private String specialPrice = null;

	private String sourceKey = null;

	NSBox paymentGroup;

	NSBox billingGroup;

	NSBox productGroup;

	NSView multiProductView;

	NSView singleProductView;

	NSView verifyConnectionView;

	NSTextField singleProductText;

	NSTextField billingAddress1;

	NSTextField billingAddress2;

	NSTextField billingCity;

	NSTextField billingPostal;

	NSTextField billingState;

	NSTextField billingCountry;

	NSTextField cardholderEmail;

	NSTextField cardholderName;

	NSTextField cardNumber;

	NSTextField summaryText;

	NSPopUpButton cardExpireMonth;

	NSPopUpButton cardExpireYear;

	NSDictionary ccTable;

	NSButton notifyMe;

	NSMatrix productMatrix;

	NSButton orderButton;

	NSProgressIndicator progressBar;

	NSTextField progressMessage;

	CCardSupport cards;

	LicensingDefaults defs;

	/**
	 * Results of a successful order, read back through licensee(), license() and localizedString.
	 */
	String licensee = null;

	String license = null;

	String licenseInstallMessage = null;

	/**
	 * Server-supplied summary texts, replaced on each successful verification.
	 */
	String messageFirstTime = "";

	String messageFormComplete = "";

	public void awakeFromNib() {
		// Finds the IXRegistrar bundle, which holds the CCTable property list for CCardSupport and
		// the resources for LicensingDefaults.
		NSBundle myBundle = getMyBundle(NSBundle.allBundles());

		String propertyPath = myBundle.pathForResource("CCTable", "plist");
		cards = new CCardSupport(propertyPath);
		defs = new LicensingDefaults(myBundle);
		// make sure the expirey is setup
		cardExpireYear.removeAllItems();
		// The year popup is rebuilt from the card support list; figureOutExpireMMYY later reads
		// two characters from the selected title.
		cardExpireYear.addItemsWithTitles(cards.getYears());
		// now go through all of the fields and load them from defaults
		cardholderName.setStringValue(defs.customerName());
		cardholderEmail.setStringValue(defs.customerEmail());
		billingAddress1.setStringValue(defs.billingAddress());
		billingAddress2.setStringValue(defs.billingAddress2());
		billingCity.setStringValue(defs.billingCity());
		billingState.setStringValue(defs.billingState());
		billingPostal.setStringValue(defs.billingZip());
		billingCountry.setStringValue(defs.billingCountry());
		// Until verification succeeds, the product box shows the verify-connection view instead of
		// a product choice.
		productGroup.setContentView(verifyConnectionView);

		sourceKey = LicensingDefaults.getMarketingValueWithDefault(
				"IXRegistrar_sourceKey", defaultSourceKey);
		// productPrice is still null here, so updatePanelState also disables the payment and
		// billing controls and the order button.
		updatePanelState(defs.getMessage("verifyConnection",
				"Welcome to the Examplesoft Registration Assistant. Please make sure you are connected to the Internet and press 'Verify Connection'. No personal information is sent during the verification process. The product cost will be displayed after verification."));
	}

	/**
	 * Checks that the server can be reached and what ownerProductKey costs, then shows either a
	 * two-choice matrix, when a special offer comes back, or a single product text. On a failed
	 * transaction the server's message, if any, becomes the reason; a RuntimeException gives the
	 * verifyCommFailure text. Either way the finally block resets the progress bar and refreshes
	 * the panel.
	 */
	public void getPrice(String ownerProductKey) {
		setupProgressBarForSteps(4);
		updatePanelState(defs.getMessage("waitDuringVerify",
				"Please wait while I verify your connection to the servers at Examplesoft..."));
		String reason = null;
		try {
			updateProgress(defs.getMessage("loadingLibraries",
					"Loading secure communication libraries"));
			RegisterService s = new RegisterService();
			s.forceLibraryLoad();
			updateProgress(defs
					.getMessage("verifyConnecting",
							"Connecting to servers at Examplesoft (could take up to a minute)..."));
			// Made after forceLibraryLoad so the secure-connection classes are already loaded when
			// the request goes out.
			ClientVerificationResponse resp = s.verifyServices(
					defaultServiceURL, ownerProductKey, sourceKey);
			if (!resp.transactionSucceeded()) {
				if (resp.message != null) {
					reason = resp.message;
				}
			} else {
				productPrice = resp.productCost;
				messageFirstTime = resp.messageFirstTime;
				messageFormComplete = resp.messageFormComplete;
				if (resp.hasSpecialAndPrice()) {
					// turn on the multi product panel and fill it in
					NSCell pcell = productMatrix.cellWithTag(1);
					pcell.setTitle(resp.productChoiceText);
					pcell = productMatrix.cellWithTag(2);
					pcell.setTitle(resp.specialChoiceText);
					productGroup.setContentView(multiProductView);
					productKey = ownerProductKey;
					productPrice = resp.productCost;
					specialKey = resp.specialKey;
					specialPrice = resp.specialCost;
				} else {
					productGroup.setContentView(singleProductView);
					singleProductText.setStringValue(resp.productChoiceText);
					productKey = ownerProductKey;
					productPrice = resp.productCost;
				}
			}
		} catch (RuntimeException e) {
			System.err.println(e);
			reason = defs
					.getMessage(
							"verifyCommFailure",
							"A network failure ocurred while connecting to the server at Examplesoft. Please make sure your network settings are correct, that you are connected to the Internet and then push 'Verify Connection' again. If the problem persists, there may be a firewall preventing access. Please use our secure web store to purchase a license.");
		} finally {
			resetProgressBar();
			if (reason == null) {
				// With no failure, the panel shows the text from validateFields; the first such
				// call after a price arrives returns messageFirstTime.
				updatePanelState(validateFields());
			} else {
				// A failure reason takes the summary text; validateFields still runs afterwards to
				// recompute anyErrors.
				updatePanelState(reason);
				validateFields();
			}
		}
	}

	/**
	 * Returns true only when the server reports a successful transaction, after storing the
	 * licensee, license string and install message. With no price yet, it runs getPrice instead
	 * and returns false, so the caller must call again to order. Whatever reason holds when the
	 * method exits is written to summaryText by the finally block, including after the early
	 * return of true.
	 */
	public boolean placeOrder(String hostID, String ownerProductKey) {
		if (productPrice == null) {
			getPrice(ownerProductKey);
			return false;
		}
		setupProgressBarForSteps(6);
		String reason = defs
				.getMessage("commFailure",
						"General failure getting license. Try again later.");
		try {
			updateProgress("Saving defaults...");
			// Defaults are saved before any network step, so the entered billing details persist
			// even if the order fails.
			saveDefaults();
			updateProgress("Loading secure communication libraries...");
			RegisterService s = new RegisterService();
			s.forceLibraryLoad();
			updateProgress("Preparing order...");
			LicenseOrder theOrder = getLicenseOrder();
			if (specialKey != null) {
				// switch based on selected cell
				if (productMatrix.selectedCell().tag() == 1) {
					theOrder.setProductKey(productKey);
				} else {
					theOrder.setProductKey(specialKey);
				}
			} else {
				theOrder.setProductKey(productKey);
			}
			theOrder.setHostID(hostID);
			updateProgress("Order sent, waiting for response...");
			License theLicense = s.placeOrder(defaultServiceURL, theOrder,
					productPrice);
			// RegisterService.placeOrder returns null when its call fails; this dereference then
			// throws NullPointerException and the catch below reports the commError text.
			if (theLicense.getTransactionSuccessful().equals(Boolean.TRUE)) {
				updateProgress("Installing license key...");
				reason = "Got license '" + theLicense.getLicenseString()
						+ "' for name '" + cardholderName.stringValue() + "'";
				licensee = theLicense.getLicensee();
				license = theLicense.getLicenseString();
				licenseInstallMessage = theLicense.getReason();
				return true;
			} else {
				reason = "Licensing failed: " + theLicense.getReason();
			}
		} catch (RuntimeException e) {
			System.out.println(e);
			reason = defs
					.getMessage(
							"commError",
							"Cannot contact license servers, check your Internet connection and try again later.");
			// The finally block still runs, replacing the summary with this message before false
			// is returned.
			return false;
		} finally {
			resetProgressBar();
			summaryText.setStringValue(reason);
		}
		return false;
	}

	/**
	 * Builds the order from the form: the cardholder name doubles as the licensee, CCardSupport
	 * reduces the card number to its digits, and notifyMe state 1 (checked) becomes YES, anything
	 * else NO. Product key and host ID are left unset here; placeOrder adds them.
	 */
	public LicenseOrder getLicenseOrder() {
		LicenseOrder order = new LicenseOrder();

		order.setBillingAddress1(billingAddress1.stringValue());
		order.setBillingAddress2(billingAddress2.stringValue());
		order.setBillingCity(billingCity.stringValue());
		order.setBillingPostal(billingPostal.stringValue());
		order.setBillingState(billingState.stringValue());
		order.setBillingCountry(billingCountry.stringValue());

		order.setCardExpireMMYY(figureOutExpireMMYY());
		order.setCardholderEmail(cardholderEmail.stringValue());
		order.setCardholderName(cardholderName.stringValue());

		order.setLicensee(cardholderName.stringValue());
		order.setCardNumber(cards.digitsIn(cardNumber.stringValue()));

		order.setNotifyMe(notifyMe.state() == 1 ? "YES" : "NO");
		order.setPreferredLanguages(defs.preferredLanguages());
		order.setClientVersion(RegisterService.CLIENT_VERSION_STRING);
		return order;
	}

	/**
	 * Joins the expiry month and year as four characters, MMYY. The month popup index is
	 * zero-based, so index 2 becomes 3 and is padded to 03. The year is characters 2 and 3 of the
	 * selected title, so a four-digit year gives its last two digits; a title shorter than four
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public String figureOutExpireMMYY() {
		int monthNumber = this.cardExpireMonth.indexOfSelectedItem() + 1;
		String month = String.valueOf(monthNumber);
		if (monthNumber < 10) {
			month = "0" + month;
		}
		String year = this.cardExpireYear.titleOfSelectedItem().substring(2, 4);
		return month + year;
	}

	/**
	 * Returns the first bundle whose info dictionary has CFBundleIdentifier equal to IXRegistrar,
	 * skipping bundles with no dictionary or no identifier; returns null if none matches.
	 */
	public NSBundle getMyBundle(NSArray allBundles) {
		Enumeration bundles = allBundles.objectEnumerator();

		while (bundles.hasMoreElements()) {
			NSBundle checkBundle = (NSBundle) bundles.nextElement();
			NSDictionary dict = checkBundle.infoDictionary();
			if (dict != null) {
				String name = (String) dict.objectForKey("CFBundleIdentifier");
				if (name != null) {
					if (name.equals("IXRegistrar")) {
						return checkBundle;
					}
				}
			}
		}
		return null;
	}

	// user actions
	public void saveDefaults() {
		// Copies the contact and billing fields back into LicensingDefaults and saves them;
		// awakeFromNib reads the same values on the next launch. Card number and expiry are not
		// stored.
		defs.setCustomerName(cardholderName.stringValue());
		defs.setCustomerEmail(cardholderEmail.stringValue());
		defs.setBillingAddress(billingAddress1.stringValue());
		defs.setBillingAddress2(billingAddress2.stringValue());
		defs.setBillingCity(billingCity.stringValue());
		defs.setBillingState(billingState.stringValue());
		defs.setBillingZip(billingPostal.stringValue());
		defs.setBillingCountry(billingCountry.stringValue());
		defs.save();
	}

	/**
	 * Rewrites the card number field, keeping only characters in cards.allowedChars in their
	 * original order; sender is ignored.
	 */
	public void cardNumberChanged(Object sender) {
		StringBuffer onlyLegal = new StringBuffer();
		StringCharacterIterator strChar = new StringCharacterIterator(
				cardNumber.stringValue());
		for (char ch = strChar.first(); ch != StringCharacterIterator.DONE; ch = strChar
				.next()) {
			if (cards.allowedChars.characterIsMember(ch)) {
				onlyLegal.append(ch);
			}
		}
		cardNumber.setStringValue(onlyLegal.toString());
	}

	// state changes
	public void controlTextDidChange(NSNotification aNotification) {
		// first we need to see if this was a change to the cc number
		if (aNotification != null
				&& aNotification.object() == this.cardNumber) {
			// Only edits to the card number field are filtered; a change to any other field just
			// revalidates.
			this.cardNumberChanged(null);
		}
		updatePanelState(validateFields());
	}

	/**
	 * Choosing a product in the matrix can clear the selectProduct message, so the form is
	 * revalidated.
	 */
	public void productChanged(Object sender) {
		updatePanelState(validateFields());

	}

	// stuff to make sure we're ready to roll
	public boolean zeroLength(NSControl victim) {
		// Whitespace-only text counts as empty.
		if (victim.stringValue().trim().length() == 0) {
			return true;
		}
		return false;
	}

	public String validateFields() {
		anyErrors = true;
		if (productPrice == null) {
			return defs
					.getMessage("verifyCommFailure",
							"A network failure ocurred while connecting to the server at Examplesoft. Please make sure your network settings are correct, that you are connected to the Internet and then push 'Verify Connection' again. If the problem persists, there may be a firewall preventing access please use our secure web store to purchase a license.");
		} else {
			if (firstTime) {
				firstTime = false;
				return messageFirstTime;
			} else {
				if ((specialKey != null)
						&& (productMatrix.selectedCell() == null)) {
					return defs.getMessage("selectProduct",
							"Please select one of the products to purchase.");
				} else if (zeroLength(cardNumber)) {
					return defs
							.getMessage("enterCardNumberExpire",
									"Please enter your credit card number and expiration month and year.");
				} else if (zeroLength(cardholderName)) {
					return defs
							.getMessage("enterCardholderName",
									"Please provide the card holder's name as it appears on the front of the credit card.");
				} else if (zeroLength(cardholderEmail)) {
					return defs
							.getMessage("enterEmail",
									"Please enter your email address and check it for accuracy. Your receipt will be delivered to this address.");
				} else if (zeroLength(billingAddress1)
						|| zeroLength(billingCity)
						|| zeroLength(billingPostal)
						|| zeroLength(billingState)
						|| zeroLength(billingCountry)) {
					return defs
							.getMessage("enterAddress",
									"Please provide a street address, city, state/provice, ZIP or postal code and country. The address needs to match the billing address on file for the credit card number provided.");
				} else {
					anyErrors = false;
					return messageFormComplete;
				}
			}
		}
	}

	/**
	 * The maximum is the number of progress steps planned; resetProgressBar then puts the bar back
	 * to zero.
	 */
	public void setupProgressBarForSteps(int numSteps) {
		progressBar.setMaxValue(numSteps);
		resetProgressBar();
	}

	/**
	 * Restores the default secure-connection notice and an empty bar; getPrice and placeOrder call
	 * it in finally, so it runs after success and failure alike.
	 */
	public void resetProgressBar() {
		progressMessage
				.setStringValue(defs
						.getMessage("defaultProgress",
								"Transactions are made using a secure (SSL) connection"));
		progressBar.setDoubleValue(0.0);
		progressBar.displayIfNeeded();
	}

	/**
	 * Advances one step; a null message keeps the previous progress text.
	 */
	public void updateProgress(String message) {
		progressBar.incrementBy(1.0);
		progressBar.displayIfNeeded();
		if (message != null) {
			progressMessage.setStringValue(message);
			progressMessage.displayIfNeeded();
		}
	}

	// update state of the panel from product and regcode state
	public void updatePanelState(String msg) {
		// A null message leaves the current summary text in place.
		if (msg != null) {
			summaryText.setStringValue(msg);
			summaryText.displayIfNeeded();
		}
		if (productPrice == null) {
			// set the components off until a price is known
			orderButton.setEnabled(false);
			setEnabledStateForSubControls(false, paymentGroup.contentView());
			setEnabledStateForSubControls(false, billingGroup.contentView());
		} else {
			// let's rip through and enable all things
			setEnabledStateForSubControls(true, paymentGroup.contentView());
			setEnabledStateForSubControls(true, billingGroup.contentView());
			if (anyErrors) {
				orderButton.setEnabled(false);
			} else {
				orderButton.setEnabled(true);
			}
		}
	}

	/**
	 * Only direct subviews of superview change; controls nested deeper inside other views keep
	 * their state.
	 */
	public void setEnabledStateForSubControls(boolean enabled, NSView superview) {
		Enumeration views = superview.subviews().objectEnumerator();
		while (views.hasMoreElements()) {
			Object view = views.nextElement();
			if (view instanceof NSControl) {
				((NSControl) view).setEnabled(enabled);
			}
			if (view instanceof NSCell) {
				((NSCell) view).setEnabled(enabled);
			}
		}
	}

	public String licensee() {
		return licensee;
	}

	public String license() {
		return license;
	}

	/**
	 * Maps alert keys to texts from LicensingDefaults, with built-in English defaults. For
	 * licenseInstalledText, the install message returned by a successful order wins; only when
	 * there is none is the default looked up, and it is then cached in licenseInstallMessage.
	 * Unknown keys fall back to the key itself.
	 */
	public String localizedString(String key) {
		if (key.equals("licenseInstalledText")) {
			if (licenseInstallMessage == null) {
				licenseInstallMessage = defs
						.getMessage(
								key,
								"Thank you for registering!  Your support will help us bring more software to Mac OS X.\n\nYour new license key has been installed.  You will receive a receipt via email with your license string.  Please keep it safe for future reference.\n");
			}
			return licenseInstallMessage;
		} else if (key.equals("licenseInstalledTitle")) {
			return defs.getMessage(key, "License Install Succeeded");
		} else if (key.equals("licenseNotInstalledTitle")) {
			return defs.getMessage(key, "License Install Failed");
		} else if (key.equals("licenseNotInstalledButLicensedText")) {
			return defs.getMessage(key, key);
		} else if (key.equals("licenseNotInstalledText")) {
			return defs
					.getMessage(
							key,
							"Your license could not be automatically installed. Please try to install the license code from your email receipt using the License Registry menu option.");
		}
		return defs.getMessage(key, key);
	}

}
