package com.tortevio.txtmfdzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bookserver.BookServer;

/**
 * The start (`mvn -B -Pstart test`), not a test: it does the host's part. The device has its
 * storage mounted. It starts the book server stand-in on a free loopback port and points the app's server URL at it, starts the
 * manifest's launcher activity as Android would (the Application is the manifest's), follows the
 * activities each screen starts, and writes a screenshot of each to target/screens/ with its
 * visible text on the console. Then, the screens closed, it starts the launcher again, as a user
 * reopening the app: the first start ends on the guide, the second opens the home screen on its
 * boutique tab, as a first visit does, and the third on the bookshelf.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    /**
     * Caps how many screens are followed per start, so screens that keep starting one another
     * still end the run.
     */
    private static final int MAX_SCREENS = 6;
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        // Set before the first activity is built, so the app sees mounted storage from its first
        // screen on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BookServer server = BookServer.start();
        CommonParams.setServerUrl(server.url());
        System.out.println("book server: " + server.url());
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        for (int run = 1; run <= 3; run++) {
            System.out.println("== start " + run);
            // Null when the manifest has no launcher activity; the loop below then runs no screen.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            List<ActivityController<? extends Activity>> started = new ArrayList<>();
            for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup();
                started.add(controller);
                // Waits before the screenshot, so the picture includes what the screen's
                // background work drew.
                intent = waitForNextScreen(app);
                show(controller.get());
            }
            // Screens are closed only after the whole run, so the next start finds none of them
            // alive, as after reopening.
            for (ActivityController<? extends Activity> controller : started) {
                controller.pause().stop().destroy();
            }
        }
        server.stop();
    }

    /** Lets the main looper and the app's background work run until the screen starts another, or 10 s pass. */
    private Intent waitForNextScreen(Application app) throws InterruptedException {
        // 40 steps of 250 ms of main looper time make the 10 s limit. The real sleeps add about 2
        // s for background threads, which the looper clock does not drive.
        for (int step = 0; step < 40; step++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no component is consumed here and dropped, and the wait goes on.
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        // The counter runs across all three starts, so later screens never overwrite earlier
        // files.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        // At least 1 × 1, because createBitmap throws on a zero width or height, as for a window
        // not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- " + name + " (" + file + ")");
        printText(root);
    }

    private void printText(View view) {
        // isShown is false for a view hidden itself or under a hidden ancestor, so the whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Line breaks become spaces, so each text takes one console line.
                System.out.println("   " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
