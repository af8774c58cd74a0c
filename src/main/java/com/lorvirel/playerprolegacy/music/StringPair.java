package com.lorvirel.playerprolegacy.music;

/**
 * A pair of strings with public fields, made only inside this package.
 */
final class StringPair {
    public String first;
    public String second;

    StringPair() { }
}
