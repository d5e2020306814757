// Stand-in for AppKit's NSControl (Cocoa-Java bridge), with no renderer: it holds its value, its
// enabled state and its delegate.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;

public class NSControl extends NSView {

    private String stringValue = "";

    private boolean enabled = true;

    Object delegate;

    public String stringValue() {
        return stringValue;
    }

    public void setStringValue(String value) {
        stringValue = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    /** Sent as the user types: the delegate gets controlTextDidChange with this control. */
    public void textDidChange(NSNotification notification) {
        if(delegate != null) {
            NSApplication.send(delegate, "controlTextDidChange",
                    new NSNotification("NSControlTextDidChangeNotification", this));
        }
    }
}
