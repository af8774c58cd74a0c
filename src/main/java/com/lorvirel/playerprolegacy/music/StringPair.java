package com.lorvirel.playerprolegacy.music;

/**
 * A pair of strings with public fields; the private constructor means only this class can create
 * one.
 */
final class StringPair {
    public String first;
    public String second;

    private StringPair() { }
}
