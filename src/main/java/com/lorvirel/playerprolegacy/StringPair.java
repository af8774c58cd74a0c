/*
 * Plain pair of two strings, with public mutable fields both set by the constructor.
 */
package com.lorvirel.playerprolegacy;

final class StringPair {
    public String first = null;
    public String second = null;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
