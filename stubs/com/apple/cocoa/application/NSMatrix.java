// Stand-in for AppKit's NSMatrix (Cocoa-Java bridge): its cells and the selected one, none at
// first.
package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.List;

public class NSMatrix extends NSControl {

    final List<NSCell> cells = new ArrayList<>();

    private NSCell selectedCell = null;

    /** The first cell with that tag, or null. */
    public NSCell cellWithTag(int tag) {
        for(NSCell cell : cells) {
            if(cell.tag() == tag) {
                return cell;
            }
        }
        return null;
    }

    public NSCell selectedCell() {
        return selectedCell;
    }

    /** Selects the cell with that tag; false, leaving the selection, when there is none. */
    public boolean selectCellWithTag(int tag) {
        NSCell cell = cellWithTag(tag);
        if(cell == null) {
            return false;
        }
        selectedCell = cell;
        return true;
    }
}
