// Replacement for Cocoa Foundation's NSDictionary (Cocoa-Java bridge): keys to objects.
package com.apple.cocoa.foundation;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class NSDictionary {

    final Map<Object, Object> entries = new LinkedHashMap<>();

    public Object objectForKey(Object key) {
        return entries.get(key);
    }

    /** Key-value coding on a dictionary reads the entry under that key. */
    public Object valueForKey(String key) {
        return entries.get(key);
    }

    public Enumeration keyEnumerator() {
        return Collections.enumeration(entries.keySet());
    }

    public Enumeration objectEnumerator() {
        return Collections.enumeration(entries.values());
    }
}
