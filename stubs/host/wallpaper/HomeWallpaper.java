package host.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the home screen's wallpaper. Robolectric 4.18.1's own WallpaperManager shadow names
 * a class that Android 15 (SDK 35) lacks, so WallpaperManager can't even load under it; this
 * shadow takes its place and gives the wallpaper of a fresh device, one plain colour the size of
 * the screen. Tests take it with {@code @Config(shadows = HomeWallpaper.class)}.
 */
@Implements(WallpaperManager.class)
public class HomeWallpaper {

    /**
     * Every call gives a new screen-sized bitmap of this one colour and ignores any wallpaper a
     * test sets, whereas Android's getDrawable returns the current system wallpaper.
     */
    @Implementation
    protected Drawable getDrawable() {
        android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap wallpaper = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.rgb(0x45, 0x5a, 0x64));
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }
}
