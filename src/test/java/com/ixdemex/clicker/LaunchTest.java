/*
 * Robolectric test that starts the app as a launcher would. It resolves the package's launch
 * intent, builds that activity, follows the activity it starts to MainActivity2, and prints an
 * outline of the visible views built by describe. It then lays the decor view out at 1080 by 1920,
 * draws it into a bitmap in native graphics mode and saves that as a PNG.
 */
package com.ixdemex.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a launcher does, prints the screen that shows and writes it as
 * target/main-screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreenWithSavedSettings() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The launch activity comes from the manifest's launcher entry and is loaded by class
        // name, so the test names no entry activity itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The launcher must forward straight to MainActivity2; building main from that same intent
        // gives it whatever the launcher put in it.
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();

        View root = main.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder("Screen: " + main.getClass().getSimpleName() + "\n");
        describe(root, screen);
        System.out.print(screen);
        // The app name appearing somewhere in the outline is the test's one check on the rendered
        // content.
        assertTrue(screen.toString().contains(main.getString(R.string.app_name)));

        // Explicit measure and layout fix the picture at a 1080 by 1920 frame whatever display
        // size is emulated.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target directory must
        // already exist or FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void describe(View view, StringBuilder out) {
        // Returning here also skips the recursion below, so a hidden container hides its whole
        // subtree from the outline.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so it must be tested first; in the other order buttons would
        // print as plain text without their enabled state.
        if (view instanceof Button) {
            out.append("[button] ").append(((Button) view).getText())
                    .append(view.isEnabled() ? " (enabled)" : " (disabled)").append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view.isClickable() && !(view instanceof ViewGroup)) {
            out.append("[image button] ").append(view.getContentDescription())
                    .append(view.isEnabled() ? " (enabled)" : " (disabled)").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
