// Replacement for Cocoa Foundation's NSCharacterSet (Cocoa-Java bridge).
package com.apple.cocoa.foundation;

import java.util.function.IntPredicate;

public class NSCharacterSet {

    private final IntPredicate members;

    private NSCharacterSet(IntPredicate members) {
        this.members = members;
    }

    /** The characters of the string. */
    public NSCharacterSet(String characters) {
        this(c -> characters.indexOf(c) >= 0);
    }

    /** Every Unicode decimal digit (general category Nd). */
    public static NSCharacterSet decimalDigitCharacterSet() {
        return new NSCharacterSet(Character::isDigit);
    }

    public NSCharacterSet characterSetByUnioningCharacterSet(NSCharacterSet other) {
        return new NSCharacterSet(members.or(other.members));
    }

    public boolean characterIsMember(char c) {
        return members.test(c);
    }
}
