// Stand-in for AppKit's NSTextField (Cocoa-Java bridge): a control holding its text.
package com.apple.cocoa.application;

public class NSTextField extends NSControl {
}
