package com.melvivan.utman.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvivan.server.UtmanServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would, with Robolectric as the host: the server stand-in runs, the
 * controller stand-in is on and connected, the app is started from its manifest's launcher, each
 * screen it opens is started in turn, and once it has settled the screen in front is saved to
 * screen.png in the build folder (target/) and its visible texts printed.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UtmanServer server = UtmanServer.start();
        try {
            RouteHost.install(app);
            ControllerHost.connect(app);
            installApp(app, "com.tencent.tmgp.sgame", "Honor of Kings");
            installApp(app, "com.example.notes", "Notes");
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity front = null;
            // Each screen may open the next one: follow them, letting each settle for 3 s.
            for (int i = 0; intent != null && i < 5; i++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                front = Robolectric.buildActivity(screen, intent).setup().get();
                System.out.println("Started: " + screen.getName());
                for (int t = 0; t < 30; t++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                intent = nextScreen(app);
            }
            View root = front.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            root.draw(canvas);
            // A dialog in front has its own window: dim the screen and draw it centred on top.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (dialogView != null) {
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                canvas.restore();
            }
            File out = new File(buildDir(), "screen.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Screen: " + front.getClass().getName() + " -> " + out.getAbsolutePath());
            printTexts(root);
            if (dialogView != null) {
                System.out.println("Dialog in front:");
                printTexts(dialogView);
            }
        } finally {
            server.stop();
        }
    }

    /** An app the phone has installed (one on the server's game white list, one not). */
    private static void installApp(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The build folder these classes were compiled into (target/ unless another was given). */
    private static File buildDir() throws Exception {
        File classFile = new File(StartApp.class.getResource("StartApp.class").toURI());
        // .../<build>/test-classes/com/melvivan/utman/app/StartApp.class
        return classFile.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
    }

    /** The next screen of the app that was asked for; other apps' screens are not followed. */
    private static Intent nextScreen(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
