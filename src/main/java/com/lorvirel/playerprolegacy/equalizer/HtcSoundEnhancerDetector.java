package com.lorvirel.playerprolegacy.equalizer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Utility class for detecting if the HTC Sound Enhancer is present
 */
public final class HtcSoundEnhancerDetector {

	/**
	 * Checks if the HTC Sound Enhancer settings page is present
	 *
	 * @param context
	 *            Context used to query the package manager.
	 * @return <code>true</code> if the HTC Sound Enhancer is available,
	 *         <code>false</code> otherwise
	 */
	public static boolean isAvailable(final Context context) {
		// Available means at least one activity resolves this intent action; the target is not
		// launched.
		Intent queryIntent = new Intent(
				"com.htc.HtcSoundEnhancerSetting.ShowSettingPage");
		List<ResolveInfo> resolveInfos = context.getPackageManager()
				.queryIntentActivities(queryIntent, 0);
		// Detection depends only on whether the intent resolves, so it does not depend on any
		// package name.
		return !resolveInfos.isEmpty();
	}
}
