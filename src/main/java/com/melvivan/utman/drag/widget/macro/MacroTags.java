/*
 * Holds only a private log tag constant and no other members.
 */
package com.melvivan.utman.drag.widget.macro;

public class MacroTags {
    private static final String TAG = "b";

}
