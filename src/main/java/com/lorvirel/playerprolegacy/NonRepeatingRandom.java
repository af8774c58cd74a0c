package com.lorvirel.playerprolegacy;

import java.util.Random;

/**
 * Provides a random sequence that never yields the same number twice in a
 * row, unless only one value is possible.
 */
final class NonRepeatingRandom
{
    private Random random;
    /**
     * Starts at 0, so the first call also avoids 0 when arraySize is above 1.
     */
    private int lastValue;

    private NonRepeatingRandom()
    {
        random = new Random();
    }

    // Package-level entry point to the private constructor.
    NonRepeatingRandom(byte b)
    {
        this();
    }

    /**
     * Returns a random index that differs from the previously returned one,
     * unless arraySize is 1 or less.
     * 
     * @param arraySize The size of the array to return the next number for
     * @return The index of the next number to use.
     */
    public int nextNonRepeating(int arraySize)
    {
        int next;

        for (;;)
        {
            // arraySize must be positive; Random.nextInt throws IllegalArgumentException for 0 or
            // less.
            next = random.nextInt(arraySize);

            if (next != lastValue || arraySize <= 1)
            {
                break;
            }
        }

        lastValue = next;
        return next;
    }
}
