/*
 * Configuration screen for the large widget, loading the widget_home_configure_large preferences
 * under the command name "appwidget_large".
 */
package com.lorvirel.playerprolegacy.widget;

import android.os.Bundle;

import com.lorvirel.playerprolegacy.R;

public class MediaAppWidgetConfigureLarge extends MediaAppWidgetConfigureBase {

	@Override
	protected final void addPreferences() {
		addPreferencesFromResource(R.xml.widget_home_configure_large);
	}

	@Override
	protected final void notifyWidgetUpdate(int appWidgetId) {
		// The single id is wrapped in an array so that MediaAppWidgetProviderLarge redraws only
		// this widget.
		MediaAppWidgetProviderLarge.getInstance().sendUpdateBroadcast(this,
				new int[] { appWidgetId });
	}

	@Override
	protected final String getCommandName() {
		return "appwidget_large";
	}

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

}
