/*
 * Robolectric tests that drive MainActivity2 through its views. Without permissions the tip panel
 * shows, the controls are disabled and the permission buttons fire the settings intents; granting
 * accessibility and then overlay across pause and resume enables the controls. Other tests cover
 * how the accessibility setting is read, the two switches and the edit-action dialog writing App's
 * fields and preferences, a purchase that comes back unpaid, and Back finishing the main screen.
 */
package com.ixdemex.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdemex.clicker.accesibility.MyAccessibility;
import com.ixdemex.clicker.accesibility.action.point.PointView;
import com.ixdemex.clicker.ads.AdLoadingActivity;
import com.ixdemex.clicker.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

/** The main screen: permission gate, switches, edit-action choice, pay and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void withoutPermissionsTipsShowAndButtonsOpenTheSettingsPages() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_permission_tips).getVisibility());
        // These five controls are the ones expected to stay disabled until both permissions are
        // granted.
        for (int id : new int[]{R.id.button3, R.id.button4, R.id.button5, R.id.button7, R.id.button_pay}) {
            assertFalse(main.findViewById(id).isEnabled());
        }
        main.findViewById(R.id.button1).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.button2).performClick();
        Intent overlay = shadowOf(main).getNextStartedActivity();
        // The package: data makes the overlay settings page open on this app rather than on the
        // full list.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
    }

    @Test
    public void controlsEnableOnResumeOnceBothPermissionsAreGranted() {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 main = controller.get();
        // Permissions change while paused and are checked after resume, so the activity is
        // expected to re-read them in onResume, not only in onCreate.
        controller.pause();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibility.class.getName());
        controller.resume();
        // With only accessibility granted, button1 hides, button2 for the overlay stays, and the
        // controls remain disabled.
        assertFalse("overlay still missing", main.findViewById(R.id.button3).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button1).getVisibility());

        controller.pause();
        ShadowSettings.setCanDrawOverlays(true);
        controller.resume();
        assertEquals(View.GONE, main.findViewById(R.id.cl_permission_tips).getVisibility());
        assertTrue(main.findViewById(R.id.button3).isEnabled());
        assertTrue(main.findViewById(R.id.button5).isEnabled());
    }

    @Test
    public void accessibilityServiceCountsOnlyWhenFlagIsOnAndThisAppIsListed() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ContentResolver resolver = app.getContentResolver();
        // Short component form, while the resume test uses the fully qualified class name; both
        // are expected to count as enabled.
        String ours = app.getPackageName() + "/.accesibility.MyAccessibility";

        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, ours);
        // The app is listed but the global flag is 0, so this must read as disabled.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertFalse(main.isAccessibilityServiceEnabled(app));

        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The flag is on, but the colon-separated list holds only other services.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/.Svc:another/.Svc");
        assertFalse(main.isAccessibilityServiceEnabled(app));

        // This app is second in the list, so every colon-separated entry must be checked, not just
        // the first.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/.Svc:" + ours);
        assertTrue(main.isAccessibilityServiceEnabled(app));
    }

    @Test
    public void switchesAndEditActionSaveWhatTheyShowAndMarkersObeyIt() {
        TestSupport.grantPermissions();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();

        main.findViewById(R.id.switch_cross_app).performClick();
        // Each preference read passes the opposite of the expected value as its default, so the
        // assert fails unless the click really stored a value.
        assertFalse(App.crossAppTap);
        assertFalse(PreferenceUtil.getBoolean(app, "supportCrossAppTap", true));
        main.findViewById(R.id.switch_ignore_statusbar_height).performClick();
        assertTrue(App.ignoreStatusBar);
        assertTrue(PreferenceUtil.getBoolean(app, "ignore_statusbar_height", false));

        // With the default long-press edit action, a quick tap on a marker must not open its
        // editor.
        assertFalse("long press is the default", tapOpensEditor());

        main.findViewById(R.id.ll_click_point_action).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the click option must close the dialog, store App.clickAction under
        // CLICK_PARAM_EDIT_ACTION and update the summary text.
        dialog.findViewById(R.id.rbtn_click_point_edit_action_click).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(App.clickAction, PreferenceUtil.getInt(app, "CLICK_PARAM_EDIT_ACTION", -1));
        assertEquals(main.getString(R.string.text_click_point_edit_action_click),
                ((TextView) main.findViewById(R.id.tv_click_point_action)).getText().toString());
        assertTrue(tapOpensEditor());
    }

    /** Taps a new marker built as FloatingView builds it; true when its editor opened. */
    private boolean tapOpensEditor() {
        PointView marker = new PointView(app, OverlayManager.getInstance(app));
        marker.setWindowManagerParams(new WindowManager.LayoutParams());
        // Comparing the dialog count before and after the tap keeps dialogs shown earlier in the
        // test, such as the edit-action chooser, from counting as the editor.
        int before = ShadowDialog.getShownDialogs().size();
        long now = SystemClock.uptimeMillis();
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The up comes 50 ms after the down, well under the platform's long-press timeout, so it
        // registers as a tap.
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs work posted by the touch handling before the dialogs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size() > before && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void payComesBackUnpaidAndThePayRowStays() {
        TestSupport.grantPermissions();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Lets work posted while the screen was set up run before the pay button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.button_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        boolean failed = false;
        // The outcome is read from the MyBillingHelper log: here the purchase flow is expected to
        // end in onPurchaseFail, leaving isPro false and the pay row visible.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyBillingHelper")) {
            failed |= item.msg.startsWith("onPurchaseFail");
        }
        assertTrue("the purchase flow did not come back", failed);
        assertFalse(App.isPro());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_pay).getVisibility());
    }

    @Test
    public void backFinishesMainScreenAndLauncherMovesTaskToBack() {
        ActivityController<AdLoadingActivity> launcher = Robolectric.buildActivity(AdLoadingActivity.class).setup();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        // The real launcher is started and then stopped so the main screen sits on top of it, as
        // after a normal launch.
        launcher.pause().stop();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // Returning to the launcher after main has finished must move the task to the back and
        // must not start main again.
        launcher.restart().resume();
        assertTrue(shadowOf(launcher.get()).isTaskMovedToBack());
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }
}
