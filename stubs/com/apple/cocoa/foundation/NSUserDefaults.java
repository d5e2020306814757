// Replacement for Cocoa Foundation's NSUserDefaults (Cocoa-Java bridge). Each persistent domain is
// a property-list file named after it in the user's Library/Preferences (the global domain's is
// .GlobalPreferences.plist). Domains set are written out by synchronize.
package com.apple.cocoa.foundation;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class NSUserDefaults {

    private static final NSUserDefaults standardUserDefaults = new NSUserDefaults();

    private final Map<String, NSDictionary> unsavedDomains = new LinkedHashMap<>();

    public static NSUserDefaults standardUserDefaults() {
        return standardUserDefaults;
    }

    private static File fileForDomain(String domainName) {
        String fileName = domainName.equals("NSGlobalDomain") ? ".GlobalPreferences" : domainName;
        return new File(System.getProperty("user.home"), "Library/Preferences/" + fileName + ".plist");
    }

    /** The domain as last set, else as stored; null when there is none. */
    public synchronized NSDictionary persistentDomainForName(String domainName) {
        if(unsavedDomains.containsKey(domainName)) {
            return unsavedDomains.get(domainName);
        }
        File file = fileForDomain(domainName);
        try {
            return file.isFile() ? (NSDictionary)NSPropertyListSerialization.fromFile(file) : null;
        } catch(Exception e) {
            System.err.println("Unable to read '" + file + "': " + e);
            return null;
        }
    }

    public synchronized void setPersistentDomainForName(NSDictionary domain, String domainName) {
        unsavedDomains.put(domainName, new NSMutableDictionary(domain));
    }

    /** Writes every domain set since the last call; false when one could not be written. */
    public synchronized boolean synchronize() {
        boolean written = true;
        for(Map.Entry<String, NSDictionary> domain : unsavedDomains.entrySet()) {
            File file = fileForDomain(domain.getKey());
            try {
                file.getParentFile().mkdirs();
                NSPropertyListSerialization.writeXML(domain.getValue(), file);
            } catch(Exception e) {
                System.err.println("Unable to write '" + file + "': " + e);
                written = false;
            }
        }
        unsavedDomains.clear();
        return written;
    }

    /** The value in the global domain, where the user's settings such as AppleLanguages are. */
    public Object objectForKey(String key) {
        NSDictionary global = persistentDomainForName("NSGlobalDomain");
        return global == null ? null : global.objectForKey(key);
    }
}
