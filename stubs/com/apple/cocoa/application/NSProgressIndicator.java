// Stand-in for AppKit's NSProgressIndicator (Cocoa-Java bridge): it holds its value and maximum.
package com.apple.cocoa.application;

public class NSProgressIndicator extends NSView {

    private double value = 0.0;

    private double maxValue = 100.0;

    public void setDoubleValue(double newValue) {
        value = newValue;
    }

    public void setMaxValue(double newMaximum) {
        maxValue = newMaximum;
    }

    /** Advances the value, no further than the maximum. */
    public void incrementBy(double delta) {
        value = Math.min(value + delta, maxValue);
    }
}
