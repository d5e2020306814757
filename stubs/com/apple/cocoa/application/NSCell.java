// Stand-in for AppKit's NSCell (Cocoa-Java bridge): a matrix cell holding its title, tag and
// enabled state.
package com.apple.cocoa.application;

public class NSCell {

    private String title = "";

    int tag;

    private boolean enabled = true;

    public String title() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public int tag() {
        return tag;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }
}
