/*
 * Holds a file together with the SAX DefaultHandler for it in two final public fields, set once by
 * the constructor.
 */
package com.lorvirel.playerprolegacy.music;

import java.io.File;

import org.xml.sax.helpers.DefaultHandler;

final class FileHandlerPair 
{
    public final File file;
    public final DefaultHandler handler;
    
    public FileHandlerPair(final File file, final DefaultHandler handler)
    {
        this.file = file;
        this.handler = handler;
    }
}
