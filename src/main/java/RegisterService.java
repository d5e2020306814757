/*
 * Wraps the SOAP calls to the license registrar. Each call first copies proxy and debug settings
 * from LicensingDefaults into the JVM system properties, then binds an ILicenseRegistrar proxy to
 * the given URL through the electric Registry and exchanges value dictionaries. verifyServices
 * always returns a ClientVerificationResponse, built from null when the call failed, while
 * placeOrder returns null on failure. Errors are printed instead of thrown.
 */
import com.illuminex.commerce.ILicenseRegistrar;
import com.illuminex.commerce.License;
import com.illuminex.commerce.message.ClientVerificationRequest;
import com.illuminex.commerce.message.ClientVerificationResponse;
import com.illuminex.commerce.message.LicenseOrder;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.WrappedException;

import java.util.Hashtable;
import java.util.Properties;

public class RegisterService {

	/**
	 * Sent as clientVersion in verification requests; OrderController also puts it on each order.
	 */
	public static final String CLIENT_VERSION_STRING = "4";

	/**
	 * When a lookup returns the key's own name, the matching http proxy property is removed;
	 * otherwise the returned value is installed. Debug output is enabled only for the exact value
	 * yes, which turns on GLUE HTTP and SOAP logging and full SSL and security tracing.
	 */
	private void setupProperties() {
		// set up proxy configuration		
		Properties props = System.getProperties();
		String tmpVal = LicensingDefaults.getConfigValueWithDefault(
				"IXRegistrar_proxyHost", "");
		if( !tmpVal.equals("IXRegistrar_proxyHost")) {
			props.put("http.proxyHost", tmpVal);
		} else {
			props.remove("http.proxyHost");
		}
		
		tmpVal = LicensingDefaults.getConfigValueWithDefault(
				"IXRegistrar_proxyPort", "");
		if( !tmpVal.equals("IXRegistrar_proxyPort")) {
			props.put("http.proxyPort", tmpVal);
		} else {
			props.remove("http.proxyPort");
		} 
				
		if( LicensingDefaults.getConfigValueWithDefault(
				"IXRegistrar_debug", "no").equals("yes")) {
			props.put("electric.logging", "HTTP,SOAP,ERROR,EXCEPTION");
			props.put("javax.net.debug", "all");
			props.put("java.security.debug", "all");
		}
		// Writes the changed set back, so the settings apply to every later connection in this
		// JVM.
		System.setProperties(props);
    }

    
    /**
     * Sends the order's value dictionary and builds a License from the returned table; a
     * RegistryException or RuntimeException is printed and null is returned.
     */
    public License placeOrder(	String serverURL,
        						LicenseOrder theOrder,
        						String cost ) {
        setupProperties();        
        License theLicense = null;
        try {
            ILicenseRegistrar registry = (ILicenseRegistrar) Registry.bind( serverURL,
                                                                ILicenseRegistrar.class );

            // make the call
            Hashtable tbl = registry.placeOrder( theOrder.getValueDictionary() );
            theLicense = new License(tbl);
        }
        catch( RegistryException e ) {
            System.err.println( "Cannot start order: " + e.toString() );
        }
        catch (RuntimeException e) {
            System.err.println( "Order failed: " + e.toString() );
            // When the exception is a WrappedException, the stack trace of the exception it wraps
            // is printed as well.
            if(((Object)e) instanceof WrappedException) {
                ((WrappedException)((Object)e)).getException().printStackTrace();
            }
        }
        return theLicense;
    }
   
    public ClientVerificationResponse verifyServices( String serverURL, String productKey, String sourceKey ) {
        setupProperties();
        ClientVerificationRequest cvreq = new ClientVerificationRequest();
        Hashtable cvresp = null;
        
        try {
                cvreq.clientVersion = CLIENT_VERSION_STRING;
                cvreq.productKey = productKey;
                cvreq.sourceKey = sourceKey;
        
            ILicenseRegistrar registry = (ILicenseRegistrar) Registry.bind( serverURL,
                                                                ILicenseRegistrar.class );

            // make the call
            cvresp = registry.verifyServices( cvreq.getValueDictionary() );
        }
        catch( RegistryException e ) {
            System.err.println( "Cannot start order: " + e.toString() );
        }
        catch (RuntimeException e) {
            System.err.println( "Order failed: " + e.toString() );
        }
        // cvresp is still null here if binding or the call failed.
        return new ClientVerificationResponse(cvresp);
    }
    
    
    /**
     * force load of the libraries used for the secure connection
     */
    public void forceLibraryLoad() {
    	// Classes are loaded in turn; the first one that cannot be loaded stops the rest, and its
    	// exception is only printed.
    	try {
			Class.forName("javax.servlet.ServletOutputStream");
			Class.forName("javax.net.SocketFactory");
			Class.forName("javax.security.cert.Certificate");
			Class.forName("javax.net.ssl.SSLException");
	    	Class.forName("electric.glue.GLUE").newInstance();
		} catch (Exception e) {
			System.out.println(e.toString());
		} 
    }
    
    
}
