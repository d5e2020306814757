// Stand-in for AppKit's NSButton (Cocoa-Java bridge): a control holding its state, 1 when on.
package com.apple.cocoa.application;

public class NSButton extends NSControl {

    private int state = 0;

    public int state() {
        return state;
    }

    public void setState(int value) {
        state = value;
    }
}
