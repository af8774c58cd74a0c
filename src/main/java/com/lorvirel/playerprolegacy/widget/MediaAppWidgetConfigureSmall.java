/*
 * Configuration screen for the small widget, loading the widget_home_configure_small preferences
 * under the command name "appwidget_small".
 */
package com.lorvirel.playerprolegacy.widget;

import android.os.Bundle;

import com.lorvirel.playerprolegacy.R;

public class MediaAppWidgetConfigureSmall extends MediaAppWidgetConfigureBase {

	@Override
	protected final void addPreferences() {
		addPreferencesFromResource(R.xml.widget_home_configure_small);
	}

	@Override
	protected final void notifyWidgetUpdate(int appWidgetId) {
		// The single id is wrapped in an array so that MediaAppWidgetProviderSmall redraws only
		// this widget.
		MediaAppWidgetProviderSmall.getInstance().sendUpdateBroadcast(this,
				new int[] { appWidgetId });
	}

	@Override
	protected final String getCommandName() {
		return "appwidget_small";
	}

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

}
