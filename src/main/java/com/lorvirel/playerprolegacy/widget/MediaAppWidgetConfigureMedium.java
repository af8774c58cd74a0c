/*
 * Configuration screen for the medium widget, loading the widget_home_configure_medium preferences
 * under the command name "appwidget_medium".
 */
package com.lorvirel.playerprolegacy.widget;

import android.os.Bundle;

import com.lorvirel.playerprolegacy.R;

public class MediaAppWidgetConfigureMedium extends MediaAppWidgetConfigureBase {

	@Override
	protected final void addPreferences() {
		addPreferencesFromResource(R.xml.widget_home_configure_medium);
	}

	@Override
	protected final void notifyWidgetUpdate(int appWidgetId) {
		// The single id is wrapped in an array so that MediaAppWidgetProviderMedium redraws only
		// this widget.
		MediaAppWidgetProviderMedium.getInstance().sendUpdateBroadcast(this,
				new int[] { appWidgetId });
	}

	@Override
	protected final String getCommandName() {
		return "appwidget_medium";
	}

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

}
