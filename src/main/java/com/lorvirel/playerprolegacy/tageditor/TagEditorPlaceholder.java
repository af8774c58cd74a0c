/*
 * Declares an empty final class with no members or behaviour.
 */
package com.lorvirel.playerprolegacy.tageditor;

public final class TagEditorPlaceholder 
{
}
