// Stand-in for AppKit's NSPopUpButton (Cocoa-Java bridge): its item titles and the selected one.
// The first item added to an empty pop-up is selected.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NSPopUpButton extends NSButton {

    private final List<String> titles = new ArrayList<>();

    private int selectedIndex = -1;

    public void removeAllItems() {
        titles.clear();
        selectedIndex = -1;
    }

    public void addItemsWithTitles(NSArray itemTitles) {
        for(Enumeration e = itemTitles.objectEnumerator(); e.hasMoreElements();) {
            titles.add((String)e.nextElement());
        }
        if(selectedIndex < 0 && !titles.isEmpty()) {
            selectedIndex = 0;
        }
    }

    public int indexOfSelectedItem() {
        return selectedIndex;
    }

    public String titleOfSelectedItem() {
        return selectedIndex < 0 ? null : titles.get(selectedIndex);
    }

    public void selectItemAtIndex(int index) {
        selectedIndex = index;
    }

    /** Selects the item with that title; none when no item has it. */
    public void selectItemWithTitle(String title) {
        selectedIndex = titles.indexOf(title);
    }

    public NSArray itemTitles() {
        return new NSArray(titles.toArray());
    }
}
