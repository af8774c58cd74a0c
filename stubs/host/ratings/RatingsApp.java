package host.ratings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import com.ratings.remote.RatingsHandlerStub;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for another app that can't be had: a music sync app whose ratings service other players
 * bind (RatingsServiceConnection, ratings system "isyncr"). {@link #install} puts its package, with
 * one activity, into Robolectric's package manager and answers binds of its service with this
 * binder, which keeps the star rating (0 to 5) of each title, artist and album it is sent.
 *
 * <pre>
 * RatingsApp ratingsApp = RatingsApp.install(context);   // then set ratings_system to "isyncr"
 * ratingsApp.getRating(title, artist, album);
 * </pre>
 */
public final class RatingsApp extends RatingsHandlerStub {
    public static final ComponentName SERVICE = new ComponentName("com.jrtstudio.iSyncr",
            "com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");

    private final Map<String, Integer> ratings = new HashMap<>();

    public static RatingsApp install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = SERVICE.getPackageName();
        ActivityInfo activity = new ActivityInfo();
        activity.name = info.packageName + ".MainActivity";
        info.activities = new ActivityInfo[] {activity};
        // Robolectric fills in the application info and the activity's package.
        shadowOf(context.getPackageManager()).installPackage(info);
        RatingsApp app = new RatingsApp();
        shadowOf((Application) context.getApplicationContext())
                .setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(SERVICE), SERVICE, app);
        return app;
    }

    private static String key(String title, String artist, String album) {
        return title + '\n' + artist + '\n' + album;
    }

    @Override
    public int getRating(String title, String artist, String album) {
        Integer rating = ratings.get(key(title, artist, album));
        return rating != null ? rating : 0;
    }

    @Override
    public void setRating(String title, String artist, String album, int rating) {
        ratings.put(key(title, artist, album), rating);
    }
}
