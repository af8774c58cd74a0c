/*
 * Configuration screen for the plus widget, loading the widget_home_configure_plus preferences
 * under the command name "appwidget_plus".
 */
package com.lorvirel.playerprolegacy.widget;

import android.os.Bundle;

import com.lorvirel.playerprolegacy.R;

public class MediaAppWidgetConfigurePlus extends MediaAppWidgetConfigureBase {

	@Override
	protected final void addPreferences() {
		addPreferencesFromResource(R.xml.widget_home_configure_plus);
	}

	@Override
	protected final void notifyWidgetUpdate(int appWidgetId) {
		// The single id is wrapped in an array so that MediaAppWidgetProviderPlus redraws only
		// this widget.
		MediaAppWidgetProviderPlus.getInstance().sendUpdateBroadcast(this,
				new int[] { appWidgetId });
	}

	@Override
	protected final String getCommandName() {
		return "appwidget_plus";
	}

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

}
