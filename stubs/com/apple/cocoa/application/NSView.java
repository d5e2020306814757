// Stand-in for AppKit's NSView (Cocoa-Java bridge), with no renderer: a view holds its subviews.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSMutableArray;

public class NSView {

    private final NSMutableArray subviews = new NSMutableArray();

    public NSArray subviews() {
        return subviews;
    }

    public void addSubview(NSView view) {
        subviews.addObject(view);
    }

    /** Draws nothing: there is no screen. */
    public void displayIfNeeded() {
    }
}
