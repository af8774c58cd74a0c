package com.lorvirel.playerprolegacy;

/**
 * A mutable pair of strings; either field may be null.
 */
final class StringPair {
    public String first = null;
    public String second = null;

    public StringPair(String paramString1, String paramString2) {
        this.first = paramString1;
        this.second = paramString2;
    }
}
