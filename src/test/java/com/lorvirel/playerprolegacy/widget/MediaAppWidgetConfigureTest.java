/*
 * For each of the five widget sizes, places a widget on the shadow host and checks the provider's
 * XML names the matching configure screen. Through that screen it hides the art and picks the
 * custom skin, then presses done. It checks the result intent and what PlayerProSettings reads
 * back for that widget id. Finally it sends the provider ACTION_APPWIDGET_DELETED and checks that
 * no preference key for that id remains. HomeWallpaper is installed as a shadow for these screens.
 */
package com.lorvirel.playerprolegacy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import host.wallpaper.HomeWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Placing a widget runs the configure screen its provider names; removing it drops its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeWallpaper.class)
public class MediaAppWidgetConfigureTest {
    /**
     * Both fields are built per instance, and the runner makes a fresh instance for each test, so
     * each run gets the current application and its widget manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** The configure screen that the provider's appwidget-provider XML names. */
    private String configureActivity(Class<?> provider) throws Exception {
        ActivityInfo info = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider),
                PackageManager.GET_META_DATA);
        XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
    }

    /**
     * Finds the list position whose adapter item is the very Preference object for this key,
     * compared by identity, and clicks it as a user tap would.
     */
    private void click(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, 0);
            }
        }
    }

    /**
     * Widget settings are stored under keys starting "appwidget_pref_" and ending "_" plus the
     * widget id. The underscore keeps id 1 from matching a key that ends in 11.
     */
    private boolean hasWidgetSettings(int id) {
        for (String key : PreferenceManager.getDefaultSharedPreferences(app).getAll().keySet()) {
            if (key.startsWith("appwidget_pref_") && key.endsWith("_" + id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachSizeIsConfiguredWhenPlacedAndForgottenWhenRemoved() throws Exception {
        // Each row pairs a provider with the configure screen its XML must name, in the same order
        // as the layouts below.
        Class<?>[][] sizes = {
                { MediaAppWidgetProvider.class, MediaAppWidgetConfigure.class },
                { MediaAppWidgetProviderSmall.class, MediaAppWidgetConfigureSmall.class },
                { MediaAppWidgetProviderMedium.class, MediaAppWidgetConfigureMedium.class },
                { MediaAppWidgetProviderPlus.class, MediaAppWidgetConfigurePlus.class },
                { MediaAppWidgetProviderLarge.class, MediaAppWidgetConfigureLarge.class } };
        int[] layouts = { R.layout.widget_home_classic, R.layout.widget_home_small, R.layout.widget_home_medium,
                R.layout.widget_home_plus, R.layout.widget_home_large };
        PlayerProSettings settings = PlayerProSettings.createImmediate(app);
        for (int i = 0; i < sizes.length; i++) {
            // The cast is unchecked because the array holds plain Class objects; it covers both
            // this cast and the activity cast below.
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) sizes[i][0], layouts[i]);
            assertEquals(sizes[i][1].getName(), configureActivity(sizes[i][0]));

            Intent start = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            PreferenceActivity screen = (PreferenceActivity) Robolectric
                    .buildActivity((Class<? extends Activity>) sizes[i][1], start).setup().get();
            // Hiding the art turns off the settings that only apply to it; the custom skin takes a colour.
            click(screen, "widget_show_art");
            assertFalse(screen.findPreference("widget_tap_art").isEnabled());
            ListPreference skin = (ListPreference) screen.findPreference("widget_skin");
            // ListPreference.setValue alone does not call the change listener, so the listener is
            // called first to enable the colour setting, then the value is stored.
            skin.getOnPreferenceChangeListener().onPreferenceChange(skin, "custom");
            skin.setValue("custom");
            assertTrue(screen.findPreference("widget_color").isEnabled());
            // Done returns RESULT_OK with the widget id, as a host expects from a configure
            // screen.
            screen.findViewById(R.id.widget_done).performClick();

            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            // Values are read per widget id; title tap was never touched and still reads true.
            assertTrue(settings.isWidgetNoArt(id));
            assertEquals("custom", settings.getWidgetSkin(id));
            assertEquals(0xff3ea20d, settings.getWidgetSkinColor(id));
            assertTrue(settings.isWidgetTapTitle(id));

            // Delivered straight to the provider instance the shadow host made for this widget.
            widgets.getAppWidgetProviderFor(id).onReceive(app,
                    new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
            assertFalse(hasWidgetSettings(id));
        }
    }
}
