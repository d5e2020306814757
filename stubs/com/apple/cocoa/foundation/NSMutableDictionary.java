// Replacement for Cocoa Foundation's NSMutableDictionary (Cocoa-Java bridge).
package com.apple.cocoa.foundation;

/**
 * Keeps entries in insertion order, unlike Cocoa's dictionaries, whose order is undefined.
 */
public class NSMutableDictionary extends NSDictionary {

    public NSMutableDictionary() {
    }

    public NSMutableDictionary(NSDictionary dictionary) {
        entries.putAll(dictionary.entries);
    }

    public void setObjectForKey(Object object, Object key) {
        entries.put(key, object);
    }

    public void removeAllObjects() {
        entries.clear();
    }
}
