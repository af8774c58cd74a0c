/*
 * Integer codes for the kinds of value a smart-playlist field holds.
 */
package com.lorvirel.playerprolegacy.playlist;

/** The kinds of values a smart-playlist field holds; they choose the rule operators. */
public final class FieldType {
    /**
     * The values 1, 2 and 3 are compared as codes and carry no order.
     */
    public static final int TEXT = 1;
    public static final int NUMBER = 2;
    public static final int DATE = 3;

    private FieldType() {
    }
}
