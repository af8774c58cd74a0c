/*
 * Accepts directory entries whose names end in .m3u.ppo, case-sensitively; null names are
 * rejected.
 */
package com.lorvirel.playerprolegacy.playlist;

import java.io.File;
import java.io.FilenameFilter;

final class PlaylistFileFilter implements FilenameFilter
{
	public boolean accept(File dir, String name)
	{
		if (name != null && name.endsWith(".m3u.ppo"))
		{
			return true;
		}
		return false;	
	}
}
