/*
 * Mutable per-row record with package-level fields and no methods. The is-flags are separate
 * booleans, so nothing here stops more than one being set.
 */
package com.lorvirel.playerprolegacy.playlist;

/**
 * The state of one rule row of the smart playlist editor: its index, the date its date button
 * shows, the operator to select once the field's operators are filled in (-1 for none), and the
 * kind of value its field takes.
 */
final class RowDateState {
    int rule;
    int year;
    int month;
    int day;
    int selectedOperator = -1;
    boolean initialized;
    boolean isDate;
    boolean isDuration;
    boolean isRating;
    boolean isBoolean;
}
