// Replacement for Cocoa Foundation's NSNotification (Cocoa-Java bridge).
package com.apple.cocoa.foundation;

public class NSNotification {

    private final Object object;

    /** Only the object is kept: the name is not read here. */
    public NSNotification(String name, Object object) {
        this.object = object;
    }

    public Object object() {
        return object;
    }
}
