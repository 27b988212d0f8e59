/*
 * Mutable pair of two strings, both null until assigned.
 */
package com.melvivan.utman.drag.data;

public class StringPair {
    public String first;
    public String second;
}
