// Stand-in for AppKit's NSBox (Cocoa-Java bridge): a box shows one content view.
package com.apple.cocoa.application;

public class NSBox extends NSView {

    private NSView contentView = new NSView();

    public NSView contentView() {
        return contentView;
    }

    public void setContentView(NSView view) {
        contentView = view;
    }
}
