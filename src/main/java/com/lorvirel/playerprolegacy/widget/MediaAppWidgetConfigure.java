/*
 * Configuration screen for the classic widget, loading the widget_home_configure_classic
 * preferences under the command name "appwidget".
 */
package com.lorvirel.playerprolegacy.widget;

import android.os.Bundle;

import com.lorvirel.playerprolegacy.R;

public class MediaAppWidgetConfigure extends MediaAppWidgetConfigureBase {

	@Override
	protected final void addPreferences() {
		addPreferencesFromResource(R.xml.widget_home_configure_classic);
	}

	@Override
	protected final void notifyWidgetUpdate(int appWidgetId) {
		// The single id is wrapped in an array so that MediaAppWidgetProvider redraws only this
		// widget.
		MediaAppWidgetProvider.getInstance().sendUpdateBroadcast(this,
				new int[] { appWidgetId });
	}

	@Override
	protected final String getCommandName() {
		return "appwidget";
	}

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

}
