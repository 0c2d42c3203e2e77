/*
 * Starts the app under Robolectric once it can: start() loads com.heytap.lab.LabApp and
 * modules.SplashActivity, requires a LAUNCHER entry in the manifest, starts LabServer, then runs
 * Device in a nested JUnitCore run and rethrows its first failure. Device.run sets the
 * manufacturer and device id, launches the launch or deep-link intent, and alternates settle() and
 * print() around each tap. The activities list is shared: launch() appends to it, top() reads its
 * newest unfinished entry, and screen(), find() and print() work on what that activity or a
 * showing dialog displays. The shot counter numbers the PNG files across one run.
 */
package com.heytap.lab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.heytap.lab.ringtone.RingtoneHost;
import com.heytap.lab.stub.LabServer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the app in its host, Robolectric, as the device would.
 * The manifest's Application is created, the launcher activity (or the activity that takes the
 * deep link given as -Dlink) is launched on a device like the app's target, the main looper runs,
 * each activity the app starts is launched in turn, and after the start and after each tap given
 * as -Dtaps (view id names or texts, comma separated) the screen is printed and drawn to
 * target/screens/. It starts the stand-in server of stubs/ first and sets no app state of its own.
 */
public class LabStart {

    @Test
    public void start() throws Throwable {
        List<String> missing = new ArrayList<>();
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        List<String> leftOut = Files.readAllLines(Paths.get("build/left-out.txt"));
        // Each name becomes a class such as com.heytap.lab.modules.SplashActivity; when it can't
        // be loaded, the line of build/left-out.txt starting with
        // com/heytap/lab/modules/SplashActivity. is reported, the trailing dot keeping a file like
        // SplashActivityHelper.kt from matching.
        for (String name : new String[] {"LabApp", "modules.SplashActivity"}) {
            String cls = "com.heytap.lab." + name;
            try {
                Class.forName(cls);
            } catch (ClassNotFoundException e) {
                String path = cls.replace('.', '/');
                String file = leftOut.stream().filter(l -> l.startsWith(path + ".")).findFirst()
                        .orElse("(no file)");
                missing.add(cls + ": left out of the build: " + file);
            }
        }
        // When every class loads but the manifest has no LAUNCHER, the error is thrown with no
        // class lines after its heading.
        if (!missing.isEmpty() || !manifest.contains("LAUNCHER")) {
            throw new AssertionError("The app can't start yet:\n  " + String.join("\n  ", missing));
        }
        System.out.println("stand-in server: " + LabServer.start());
        // Device runs in its own JUnit run so its Robolectric runner, qualifiers and graphics mode
        // apply; rethrowing the first failure's exception makes this test fail with the device's
        // own error.
        Result result = new JUnitCore().run(Device.class);
        if (!result.wasSuccessful()) {
            throw result.getFailures().get(0).getException();
        }
    }

    /** The app on its target device, a phone of 1080x2400 px at 480 dpi. */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {
        /**
         * Every activity launched so far, oldest first, finished ones included; top() scans it
         * from the end.
         */
        private final List<Activity> activities = new ArrayList<>();
        private int shot;

        @Test
        public void run() throws Exception {
            ShadowBuild.setManufacturer("oppo");
            // the device's id, as a device has one
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "2f1c0de5a7b3e9d4");
            // storage, network, media store and the media decoder's feed of the device
            RingtoneHost.INSTANCE.device();
            Application app = RuntimeEnvironment.getApplication();
            // With no -Dlink the package's launch intent is used, which names its activity; a deep
            // link carries no component and is resolved in launch().
            String link = System.getProperty("link", "");
            Intent intent = link.isEmpty()
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            launch(intent);
            settle();
            print("start");
            // An empty -Dtaps splits into one empty string, which the check below skips;
            // "-Dtaps=btn_ok, Start" taps the view with id name btn_ok, then the one whose text is
            // start in any case.
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (tap.trim().isEmpty()) {
                    continue;
                }
                View view = find(tap.trim());
                if (view == null) {
                    System.out.println("\n>> tap '" + tap.trim() + "': no such view on screen");
                    // Taps after an unmatched one are not tried.
                    break;
                }
                // a finger on a text reaches the row or button it sits in
                View target = view;
                // Walks up the parents until one is clickable; when none is, the matched view
                // itself is clicked.
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                (target.isClickable() ? target : view).performClick();
                settle();
                print("tap '" + tap.trim() + "'");
            }
        }

        private void launch(Intent intent) {
            Application app = RuntimeEnvironment.getApplication();
            ComponentName component = intent.getComponent();
            // An intent without a component is matched against the app's activities; with no match
            // nothing is launched and the step goes on with the screen as it was.
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    System.out.println("\n>> no activity of the app takes " + intent);
                    return;
                }
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            try {
                Class<? extends Activity> cls =
                        Class.forName(component.getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(cls, intent).setup().get());
            } catch (ClassNotFoundException e) {
                System.out.println("\n>> " + component.getClassName() + " is not in the build");
            }
        }

        /** Runs the main looper, lets background work finish, and launches what the app starts. */
        private void settle() throws InterruptedException {
            Application app = RuntimeEnvironment.getApplication();
            // Each round idles the main looper for 200 ms of clock time and sleeps 50 ms of real
            // time so background threads can post their results. A start found in a round is
            // launched and resets the count, so the loop then runs 29 more rounds and ends only
            // after a stretch with no new start.
            for (int round = 0; round < 30; round++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    launch(next);
                    round = 0;
                }
                Thread.sleep(50);
            }
        }

        /**
         * Returns the newest activity that isn't finishing, or null when the list is empty or all
         * are finishing.
         */
        private Activity top() {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (!activities.get(i).isFinishing()) {
                    return activities.get(i);
                }
            }
            return null;
        }

        private View screen() {
            // A showing dialog covers the activity, so its window is what taps and prints work on.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog.getWindow().getDecorView();
            }
            Activity activity = top();
            return activity == null ? null : activity.getWindow().getDecorView();
        }

        private View find(String tap) {
            View root = screen();
            return root == null ? null : find(root, tap);
        }

        /**
         * Depth-first in child order, parents before children: an invisible view hides its whole
         * subtree, and the first view whose id name equals the tap, or whose trimmed text equals
         * it ignoring case, wins.
         */
        private View find(View view, String tap) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (tap.equals(idName(view)) || view instanceof TextView
                    && tap.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), tap);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static String idName(View view) {
            // Resource ids carry their package in the top 8 bits, so an id whose top byte is zero,
            // such as one from View.generateViewId, has no entry name to look up.
            if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
                return "";
            }
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }

        private void print(String step) throws Exception {
            Activity activity = top();
            System.out.println("\n== after " + step + ": "
                    + (activity == null ? "no activity" : activity.getClass().getName())
                    + (Build.MANUFACTURER.isEmpty() ? "" : " on " + Build.MANUFACTURER + " SDK "
                    + Build.VERSION.SDK_INT));
            View root = screen();
            if (root == null) {
                return;
            }
            StringBuilder out = new StringBuilder();
            describe(root, 1, out);
            System.out.print(out);
            // A view not yet laid out has zero size and can't back a bitmap, so then only the text
            // tree is printed.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                        Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The pre-increment numbers the files 1.png, 2.png and so on; mkdirs creates
                // target/screens on the first shot.
                File file = new File("target/screens/" + (++shot) + ".png");
                file.getParentFile().mkdirs();
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                System.out.println("   (drawn to " + file + ")");
            }
        }

        /**
         * Prints one line per visible view that has an id name or text, indented two spaces per
         * depth starting at two for the root; views with neither print nothing but their children
         * still print one level deeper. A TextView with id title and text Hi, newline, there
         * prints as TextView #title "Hi\nthere", keeping each view on one line.
         */
        private static void describe(View view, int depth, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = idName(view);
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            if (!id.isEmpty() || !text.isEmpty()) {
                out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
                if (!id.isEmpty()) {
                    out.append(" #").append(id);
                }
                if (!text.isEmpty()) {
                    out.append(" \"").append(text.replace("\n", "\\n")).append('"');
                }
                out.append('\n');
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    describe(group.getChildAt(i), depth + 1, out);
                }
            }
        }
    }
}
