/*
 * Runs as a JUnit test to show one screen of the app without a device: starts an ApiServer,
 * optionally signs a new user in, builds the chosen activity or the launcher under Robolectric
 * with native graphics, and follows one hop if that activity finishes after starting another. It
 * then lays the window out at 1080 by 1920 pixels, prints every visible non-empty text and writes
 * the drawing as a PNG. The system properties user, screen, extras and basedir steer it; left
 * empty they give no sign-in, the launcher, no extras and the working directory.
 */
package cm.confide.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import app.core.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

/**
 * The start command (see README): opens the launcher, or -Dscreen=<class under the app package> with
 * -Dextras=key=value,..., prints the texts the screen shows and writes target/screen.png; -Duser=email:password
 * signs a new stand-in user in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer().start();
        System.out.println("API server stand-in: " + server.baseUrl());
        String user = System.getProperty("user", "");
        // The value is split at its first colon into email and password; the first name is the
        // email up to its at sign, the last name is empty and there is no phone.
        if (user.contains(":")) {
            // -Duser=email:password: a new user of the stand-in, signed in, so the launcher shows the main screen.
            String email = user.substring(0, user.indexOf(':'));
            Session.start(server.issueToken(server.createUser(email.replaceFirst("@.*", ""), "", email, null,
                    user.substring(user.indexOf(':') + 1))), null);
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String screen = System.getProperty("screen", "");
        // A screen name starting with a dot, holding no dot, or starting with "activities" is
        // taken as relative to the package with one leading dot removed, so ".SignupActivity" and
        // "SignupActivity" both become the package plus ".SignupActivity"; any other name is used
        // as a full class name.
        Intent intent = screen.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent().setClassName(pkg, screen.startsWith(".") || !screen.contains(".") || screen.startsWith("activities")
                        ? pkg + "." + screen.replaceFirst("^\\.", "") : screen);
        // Each comma-separated pair splits at its first equals sign, so a value may itself hold
        // one; entries without one, including the empty default, are skipped, and every extra is
        // put as a string.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        // A name that names no class, or a class that is not an Activity, ends the run with an
        // exception here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // Only a single hop is followed, and only when the first activity finished itself after
        // starting another.
        if (activity.isFinishing() && next != null) {
            // The launcher led on (to the welcome screens, with no session): show that screen.
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        // Measuring with EXACTLY and laying out at a fixed size gives the view tree real bounds to
        // draw into without a display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen: " + type.getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // When basedir is set the picture goes under its target folder; FileOutputStream does not
        // create missing folders.
        File png = new File(System.getProperty("basedir", "."), "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE together with its whole
     * subtree, so hidden texts are never printed; buttons are TextViews and are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
