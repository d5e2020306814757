// Replacement for Cocoa Foundation's NSMutableArray (Cocoa-Java bridge).
package com.apple.cocoa.foundation;

public class NSMutableArray extends NSArray {

    public void addObject(Object object) {
        objects.add(object);
    }
}
