/*
 * Test helpers that set up an in-process media library and then work list and grid screens through
 * their views, as a user would. Tests call library() first and then open or openTab to start a
 * screen. They use rows, tap, tapAndOpen and contextAction to read the screen and act on it. Every
 * action ends with settle(), so posted work has run before the next assertion.
 */
package com.lorvirel.playerprolegacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import host.Start;
import host.media.MediaLibrary;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the list screens in tests as a user does: tabs, rows, taps and context menus. */
public final class ListScreens {
    private ListScreens() {
    }

    /**
     * Mounts the storage, fills the media library with the made tracks, hosts the app's services
     * and has background tasks run at once.
     */
    public static Application library() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs background tasks inline on the calling thread, so their results are already posted
        // when settle() drains the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaLibrary.makeLibrary(app);
        Start.hostServices(app);
        return app;
    }

    /** Lets the main looper run what is due now and the frames of the next moment. */
    public static void settle() {
        // Advances the paused looper's clock by 100 ms and runs every task that falls due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Starts the activity that the manifest gives the intent. */
    public static Activity open(Intent intent) throws Exception {
        // The intent must match an activity in the manifest, or info is null.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // setup() drives the activity through create, start and resume, so its views exist when
        // this returns.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                intent).setup().get();
        settle();
        return activity;
    }

    /** Opens a tab as the tab bar does: its browser by MIME type. */
    public static Activity openTab(String layout) throws Exception {
        // For example, layout "album" gives the type com.lorvirel.playerprolegacy.dir/album with
        // an empty data Uri.
        return open(new Intent(Intent.ACTION_PICK).setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/" + layout)
                .putExtra("withtabs", true));
    }

    /** The first line of each row that the list shows. */
    public static List<String> rows(Activity activity) {
        return rows((AbsListView) activity.findViewById(android.R.id.list));
    }

    /** The first line of each row or cell that a list or grid shows. */
    public static List<String> rows(AbsListView list) {
        List<String> texts = new ArrayList<>();
        // Only rows that have views, that is those laid out on screen, are read, not the whole
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row view must contain a TextView with id line1, or this line throws.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.line1)).getText().toString());
        }
        return texts;
    }

    /** Taps the row showing the text. */
    public static void tap(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Uses the child index as the adapter position, which matches only while the list's first
        // row is at the top; the text must be on a shown row.
        int position = rows(activity).indexOf(text);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Taps the row showing the text and opens the screen that the tap asks for. */
    public static Activity tapAndOpen(Activity activity, String text) throws Exception {
        tap(activity, text);
        // Takes the intent that the tap recorded as started and starts it for real, because
        // Robolectric only records the start.
        return open(shadowOf(activity).getNextStartedActivity());
    }

    /** Picks the context menu's entry for the row at the position. */
    public static void contextAction(Activity activity, int position, int itemId) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Builds the menu and its info by hand, then calls the activity's create and select
        // callbacks in the order the framework would.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        AdapterContextMenuInfo info = new AdapterContextMenuInfo(list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        activity.onCreateContextMenu(menu, list, info);
        activity.onContextItemSelected(menu.findItem(itemId));
        settle();
    }
}
