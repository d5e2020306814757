// Replacement for Cocoa Foundation's NSArray (Cocoa-Java bridge): an ordered list of objects.
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.StringJoiner;

public class NSArray {

    final List<Object> objects = new ArrayList<>();

    public NSArray() {
    }

    public NSArray(Object[] objects) {
        this.objects.addAll(Arrays.asList(objects));
    }

    /** Compares with equals, as Cocoa compares with isEqual:. */
    public boolean containsObject(Object object) {
        return objects.contains(object);
    }

    public Enumeration objectEnumerator() {
        return Collections.enumeration(objects);
    }

    /** The description in property-list form, such as (en, fr). */
    public String toString() {
        StringJoiner description = new StringJoiner(", ", "(", ")");
        for(Object object : objects) {
            description.add(String.valueOf(object));
        }
        return description.toString();
    }
}
