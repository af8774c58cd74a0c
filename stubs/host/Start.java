/*
 * Plays the device for one run: it fills the library, starts the launcher activity and then each
 * activity the app starts next, and prints the last screen's texts and a screenshot. hostServices
 * must run before the app binds, and deliverStarted gives onStartCommand only to services that
 * hostServices made.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.ListScreens;

import host.media.TagRetriever;
import host.web.WebStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the device's home screen and activity manager. It fills the media library
 * with made tracks, starts the web stand-in, hosts the app's services, starts the activity that
 * the manifest's MAIN/LAUNCHER intent resolves to, starts in turn each activity (and service) that
 * the app asks for, then prints the visible texts of the screen, top to bottom, and writes a
 * screenshot. Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TagRetriever.class) // the device's MediaMetadataRetriever: files' embedded art
public class Start {
    /** The services hosted here, by class name, and the last start id handed to them. */
    private static final Map<String, Service> SERVICES = new HashMap<>();
    /**
     * One counter serves every hosted service, so start ids rise across services, unlike a device,
     * where each service numbers its own starts from 1.
     */
    private static int startId;

    @Test
    public void start() throws Exception {
        Application app = ListScreens.library();
        WebStandIn web = WebStandIn.start(new File(app.getCacheDir(), "web"));

        Activity screen = launch(app, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()));
        Intent next;
        // At most 20 follow-on activities are launched, where a device would keep going; any later
        // started intents stay queued.
        for (int i = 0; i < 20 && (next = shadowOf(app).getNextStartedActivity()) != null; i++) {
            Activity started = launch(app, next);
            screen = started != null ? started : screen;
        }
        if (screen == null) {
            return;
        }
        System.out.println("Screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (closing)" : ""));
        printTexts(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        System.out.println("Screenshot: " + screenshot(screen.getWindow().getDecorView(),
                dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null));
        web.stop();
    }

    /**
     * Answers the app's binds of the services of its manifest as the device does, each with the
     * binder of the service created here; a service that is not in the build goes unanswered.
     */
    public static void hostServices(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES);
        for (ServiceInfo serviceInfo : info.services) {
            Class<? extends Service> type;
            try {
                type = Class.forName(serviceInfo.name).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                System.out.println("(" + serviceInfo.name + " is not in the build: its binds go unanswered)");
                continue;
            }
            ComponentName name = new ComponentName(app, serviceInfo.name);
            Intent intent = new Intent().setComponent(name);
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
            SERVICES.put(serviceInfo.name, service);
        }
    }

    /** Starts the activity an intent resolves to and lets it settle; null when none does. */
    private static Activity launch(Application app, Intent intent) throws InterruptedException {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("No activity in the build answers " + intent);
            return null;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println(info.activityInfo.name + " is not in the build");
            return null;
        }
        Activity activity = Robolectric.buildActivity(type, new Intent(intent).setClassName(app,
                info.activityInfo.name)).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper until the app's background work has posted its results, handing each
     * service the app starts its intent.
     */
    private static void settle() throws InterruptedException {
        // A fixed 20 rounds of 100 ms, about two seconds, stand in for a device's running looper,
        // so background work slower than that posts nothing before the screen is read.
        for (int i = 0; i < 20; i++) {
            deliverStarted();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands each hosted service that the app has started its intent, as the device does. */
    public static void deliverStarted() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // A started service that hostServices did not create is dropped here, whereas a device
            // would create it; the flags passed are always 0.
            Service service = started.getComponent() == null ? null
                    : SERVICES.get(started.getComponent().getClassName());
            if (service != null) {
                service.onStartCommand(started, 0, ++startId);
            }
        }
    }

    /** Prints the texts shown in a window, ordered by their place on the screen. */
    private static void printTexts(View root) {
        List<int[]> places = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        collect(root, places, texts);
        Integer[] order = new Integer[texts.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        java.util.Arrays.sort(order, (a, b) -> places.get(a)[1] != places.get(b)[1]
                ? places.get(a)[1] - places.get(b)[1] : places.get(a)[0] - places.get(b)[0]);
        for (Integer i : order) {
            System.out.println("  " + texts.get(i));
        }
    }

    private static void collect(View view, List<int[]> places, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            int[] place = new int[2];
            view.getLocationOnScreen(place);
            places.add(place);
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), places, texts);
            }
        }
    }

    /** Draws the screen, and the dialog over it, into a PNG file. */
    private static File screenshot(View root, View dialog) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2, (root.getHeight() - dialog.getHeight()) / 2);
            dialog.draw(canvas);
        }
        File file = new File(System.getProperty("java.io.tmpdir"), "playerpro-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
