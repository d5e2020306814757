/*
 * Holds the customer's contact details for a licensing form, read from and saved to a
 * user-defaults domain. The constructor copies that domain into a mutable dictionary and also
 * keeps two other persistent domains as read-only fallbacks. Each getter takes the value stored in
 * the copy first, then a key from one of the fallback domains, then an empty string. Setters
 * change only the copy, so nothing persists until save writes the whole dictionary back. Static
 * helpers and getMessage fetch localized strings from bundle tables.
 */
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSUserDefaults;

public class LicensingDefaults {

    /**
     * Names of the strings tables in the main bundle that the two static getters read.
     */
    public final static String ConfigurationFile = "Config";
    public final static String MarketingFile = "Marketing";

    public final static String IXCustomerInfoDefaultsDomain = "com.illuminex.customerinfo";
    public final static String OmniWebDefaultsDomain = "com.omnigroup.OmniWeb";
    public final static String MailDefaultsDomain = "com.apple.mail";

    public final static String IXCustomerNameKey = "customerName";
    public final static String IXCustomerEmailKey = "customerEmail";
    public final static String IXCustomerStreetAddressKey = "customerStreetAddress";
    public final static String IXCustomerStreetAddressKey2 = "customerStreetAddress2";
    public final static String IXCustomerCity = "customerCity";
    public final static String IXCustomerState = "customerState";
    public final static String IXCustomerZip = "customerZip";
    public final static String IXCustomerCountry = "customerCountry";

    /**
     * Shared standard defaults: the constructor reads domains from it, and save writes back
     * through it.
     */
    NSUserDefaults userDefaults;
    /**
     * Mutable copy of the customer-info domain; every setter writes here, and save stores it
     * whole.
     */
    NSMutableDictionary illuminexDefaults;
    /**
     * Read-only fallback sources. When their domains don't exist they are replaced by empty
     * dictionaries, so the getters need no null check.
     */
    NSDictionary mailDefaults;
    NSDictionary omniDefaults;
    NSBundle myBundle;

    public LicensingDefaults(NSBundle bundle) {
        NSDictionary domain;

        myBundle = bundle;
        userDefaults = NSUserDefaults.standardUserDefaults();

        domain = userDefaults.persistentDomainForName(IXCustomerInfoDefaultsDomain);
        // A missing domain starts as an empty dictionary, and the first save then creates it.
        if(domain == null) {
            illuminexDefaults = new NSMutableDictionary();
        } else {
            illuminexDefaults = new NSMutableDictionary(domain);
        }

        mailDefaults = userDefaults.persistentDomainForName(MailDefaultsDomain);
        if(mailDefaults == null) {
            mailDefaults = new NSMutableDictionary();
        }
        omniDefaults = userDefaults.persistentDomainForName(OmniWebDefaultsDomain);
        if(omniDefaults == null) {
            omniDefaults = new NSMutableDictionary();
        }
    }

    /**
     * localizedStringForKey returns defaultValue when the Config table has no such key; the
     * marketing getter below works the same way on its own table.
     */
    public static String getConfigValueWithDefault(String key, String defaultValue) {
        return NSBundle.mainBundle().localizedStringForKey(key, defaultValue, ConfigurationFile);
    }

    public static String getMarketingValueWithDefault(String key, String defaultValue) {
        return NSBundle.mainBundle().localizedStringForKey(key, defaultValue, MarketingFile);
    }

    public String getMessage(String messageKey, String defaultValue) {
        // Uses the instance's own bundle rather than the main one, and a null table name makes it
        // read the bundle's default strings table.
        return myBundle.localizedStringForKey(messageKey, defaultValue, null);
    }

    public void save() {
        // Replaces the whole persistent domain with the copy, then synchronize writes it out right
        // away.
        userDefaults.setPersistentDomainForName(illuminexDefaults, IXCustomerInfoDefaultsDomain);
        userDefaults.synchronize();
    }

// Properties
    public String customerName() {
        // Example: with no stored name but a "MailFullUserName" value in the fallback domain, that
        // value is shown until setCustomerName and save store one here.
        String name = (String)illuminexDefaults.valueForKey(IXCustomerNameKey);
        if(name == null) {
            name = (String)mailDefaults.valueForKey("MailFullUserName");
        }
        // Returns an empty string rather than null, so callers always get text.
        if(name == null) {
            return "";
        }
        return name;
    }
    public void setCustomerName(String cn) {
        illuminexDefaults.setObjectForKey(cn, IXCustomerNameKey);
    }

    /**
     * Email follows the same order as the name, falling back to the "MailUserName" key in the same
     * domain.
     */
    public String customerEmail() {
        String val = (String)illuminexDefaults.valueForKey(IXCustomerEmailKey);
        if(val == null) {
            val = (String)mailDefaults.valueForKey("MailUserName");
        }
        if(val == null) {
            return "";
        }
        return val;
    }
    public void setCustomerEmail(String ce) {
        illuminexDefaults.setObjectForKey(ce, IXCustomerEmailKey);
    }

    /**
     * The address getters below fall back to the second read-only domain under its own key names,
     * such as "streetaddress", "city" and "zipcode".
     */
    public String billingAddress() {
        String val = (String)illuminexDefaults.valueForKey(IXCustomerStreetAddressKey);
        if(val == null) {
            val = (String)omniDefaults.valueForKey("streetaddress");
        }
        if(val == null) {
            return "";
        }
        return val;
    }
    public void setBillingAddress(String address) {
        illuminexDefaults.setObjectForKey(address, IXCustomerStreetAddressKey);
    }

    public String billingAddress2() {
        String val = (String)illuminexDefaults.valueForKey(IXCustomerStreetAddressKey2);
        if(val == null) {
            val = (String)omniDefaults.valueForKey("streetaddress2");
        }
        if(val == null) {
            return "";
        }
        return val;
    }
    public void setBillingAddress2(String address2) {
        illuminexDefaults.setObjectForKey(address2, IXCustomerStreetAddressKey2);
    }

    public String billingCity() {
        String val = (String)illuminexDefaults.valueForKey(IXCustomerCity);
        if(val == null) {
            val = (String)omniDefaults.valueForKey("city");
        }
        if(val == null) {
            return "";
        }
        return val;
    }
    public void setBillingCity(String city) {
        illuminexDefaults.setObjectForKey(city, IXCustomerCity);
    }

    public String billingState() {
        String val = (String)illuminexDefaults.valueForKey(IXCustomerState);
        if(val == null) {
            val = (String)omniDefaults.valueForKey("state");
        }
        if(val == null) {
            return "";
        }
        return val;
    }
    public void setBillingState(String state) {
        illuminexDefaults.setObjectForKey(state, IXCustomerState);
    }

    public String billingZip() {
        String val = (String)illuminexDefaults.valueForKey(IXCustomerZip);
        if(val == null) {
            val = (String)omniDefaults.valueForKey("zipcode");
        }
        if(val == null) {
            return "";
        }
        return val;
    }
    public void setBillingZip(String zip) {
        illuminexDefaults.setObjectForKey(zip, IXCustomerZip);
    }

    /**
     * A country that was never stored and has no "country" fallback comes back as "", the same as
     * the other fields.
     */
    public String billingCountry() {
        String val = (String)illuminexDefaults.valueForKey(IXCustomerCountry);
        if(val == null) {
            val = (String)omniDefaults.valueForKey("country");
        }
        if(val == null) {
            return "";
        }
        return val;
    }
    public void setBillingCountry(String country) {
        illuminexDefaults.setObjectForKey(country, IXCustomerCountry);
    }

    public String preferredLanguages() {
        // Looked up through the defaults search list rather than a single domain; the result is
        // the object's toString text, not a parsed list of languages.
        Object o = userDefaults.objectForKey("AppleLanguages");
        if(o == null) return "";
        return o.toString();
    }
}
