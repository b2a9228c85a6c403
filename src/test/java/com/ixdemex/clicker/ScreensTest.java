/*
 * Robolectric tests of ParamsSettingActivity, HelpActivity and BootstrapActivity. openFromMain
 * clicks a main-screen button, checks the started intent names the expected screen and builds that
 * screen from it; save fills the three parameter fields and presses OK, and shown reads a field
 * back. The parameter tests cover accepted values, values at or below zero raised to 1, a touch
 * duration capped at the longest gesture for free users, and unparsable text keeping the old
 * value. The remaining tests check help's settings intents and the bootstrap toolbar and startup
 * alert.
 */
package com.ixdemex.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.GestureDescription;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.main.StartupAlert;
import android.support.v7.app.ActionBar;
import android.widget.EditText;

import com.ixdemex.clicker.billing.TrialManager;
import com.ixdemex.clicker.bootstrap.BootstrapActivity;
import com.ixdemex.clicker.help.HelpActivity;
import com.ixdemex.clicker.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The parameters, help and bootstrap screens, reached as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.grantPermissions();
    }

    /** Opens the screen that the main screen's button starts. */
    private <T extends Activity> T openFromMain(int buttonId, Class<T> screen) {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen from the intent that was actually started gives it the same extras a
        // real navigation would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void save(Activity params, String interval, String touch, String count) {
        ((EditText) params.findViewById(R.id.et_interval)).setText(interval);
        ((EditText) params.findViewById(R.id.et_touch_duration)).setText(touch);
        ((EditText) params.findViewById(R.id.et_active_times)).setText(count);
        params.findViewById(R.id.bt_ok).performClick();
    }

    private static String shown(Activity params, int id) {
        return ((EditText) params.findViewById(id)).getText().toString();
    }

    @Test
    public void parametersScreenSavesGoodValuesAndCloses() {
        ParamsSettingActivity params = openFromMain(R.id.button5, ParamsSettingActivity.class);
        // 500 is the interval shown before any save; the unparsable test also relies on 50 being
        // the starting touch duration.
        assertEquals("500", shown(params, R.id.et_interval));

        save(params, "200", "30", "5");

        assertEquals(200, App.interval);
        assertEquals(30, App.touchDuration);
        assertEquals(5, App.activeTimes);
        assertEquals(200, PreferenceUtil.getInt(app, "interval", -1));
        assertEquals(30, PreferenceUtil.getInt(app, "touchDuration", -1));
        assertEquals(5, PreferenceUtil.getInt(app, "activeTimes", -1));
        // Only a fully valid save finishes the screen; each correcting case below leaves it open.
        assertTrue(params.isFinishing());
    }

    @Test
    public void parametersNotAboveZeroAreCorrectedWithAToastAndShownAgain() {
        ParamsSettingActivity params = Robolectric.buildActivity(ParamsSettingActivity.class).setup().get();

        // Both -5 and 0 become 1, and the corrected value is shown in the field, stored and
        // explained by a toast; the count 3 is valid.
        save(params, "-5", "0", "3");

        assertEquals(params.getString(R.string.save_save_inappropriate_value), ShadowToast.getTextOfLatestToast());
        assertEquals("1", shown(params, R.id.et_interval));
        assertEquals("1", shown(params, R.id.et_touch_duration));
        assertEquals(1, PreferenceUtil.getInt(app, "interval", -1));
        assertEquals(1, PreferenceUtil.getInt(app, "touchDuration", -1));
        assertFalse(params.isFinishing());
    }

    @Test
    public void touchDurationIsCappedAtTheLongestGestureUnlessPro() {
        // getMaxGestureDuration is the platform's longest gesture in ms; for a free user max + 1
        // is cut back to max and the screen stays open.
        int max = (int) GestureDescription.getMaxGestureDuration();
        ParamsSettingActivity params = Robolectric.buildActivity(ParamsSettingActivity.class).setup().get();
        save(params, String.valueOf(3 * max), String.valueOf(max + 1), "0");
        assertEquals(max, App.touchDuration);
        assertEquals(String.valueOf(max), shown(params, R.id.et_touch_duration));
        assertFalse(params.isFinishing());

        // An active trial lifts the cap, so max + 1 is kept, and since the screen then finishes,
        // the interval of 3 * max and the count of 0 were accepted too.
        TrialManager.getInstance().setTrialActive(true);
        save(params, String.valueOf(3 * max), String.valueOf(max + 1), "0");
        assertEquals(max + 1, App.touchDuration);
        assertTrue(params.isFinishing());
    }

    @Test
    public void unparsableTouchDurationKeepsTheOldValue() {
        ParamsSettingActivity params = Robolectric.buildActivity(ParamsSettingActivity.class).setup().get();

        // abc leaves the touch duration at its previous 50, yet the valid interval 800 from the
        // same save is still applied; the toast shows and the screen stays open.
        save(params, "800", "abc", "2");

        assertEquals(50, App.touchDuration);
        assertEquals(50, PreferenceUtil.getInt(app, "touchDuration", -1));
        assertEquals(800, App.interval);
        assertEquals(params.getString(R.string.save_save_inappropriate_value), ShadowToast.getTextOfLatestToast());
        assertEquals("50", shown(params, R.id.et_touch_duration));
        assertFalse(params.isFinishing());
    }

    @Test
    public void helpScreenOpensAccessibilitySettingsAndAppDetails() {
        HelpActivity help = openFromMain(R.id.button_question_answer, HelpActivity.class);

        help.findViewById(R.id.bt_help_crash_accessibility_regrant).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(help).getNextStartedActivity().getAction());
        // Force-stop leads to the app details page, and the package: data opens it on this app.
        help.findViewById(R.id.bt_force_stop).performClick();
        Intent details = shadowOf(help).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void bootstrapToolbarGoesUpAndStartupAlertShowsOnce() {
        BootstrapActivity bootstrap = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        ActionBar bar = bootstrap.getSupportActionBar();
        assertNotNull(bar);
        // DISPLAY_HOME_AS_UP is one bit of the display options mask, so it is tested with a
        // bitwise and.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        StartupAlert.ShowFRAlert(bootstrap);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.dismiss();
        // A second call after dismissing must not show another dialog, so the shown count stays at
        // 1.
        StartupAlert.ShowFRAlert(bootstrap);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // clickMenuItem returns true when home was handled, and handling it is expected to finish
        // the screen.
        assertTrue(shadowOf(bootstrap).clickMenuItem(android.R.id.home));
        assertTrue(bootstrap.isFinishing());
    }
}
