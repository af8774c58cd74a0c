/*
 * File filter that accepts names beginning with a fixed prefix, matched case-sensitively; the
 * directory argument is ignored.
 */
package com.lorvirel.playerprolegacy.artwork;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixFilenameFilter implements FilenameFilter {
  private final String prefix;

  public PrefixFilenameFilter(String prefix) {
    this.prefix = prefix;
  }

  @Override
  public final boolean accept(File dir, String fileName) {
    return fileName.startsWith(prefix);
  }
}
