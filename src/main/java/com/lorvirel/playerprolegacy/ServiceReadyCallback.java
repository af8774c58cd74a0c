/*
 * Interface with a single no-argument, no-result method, onServiceReady.
 */
package com.lorvirel.playerprolegacy;

interface ServiceReadyCallback
{
    void onServiceReady();
}
