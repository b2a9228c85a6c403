package com.ixdemex.clicker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.android.billingclient.api.BillingClient;
import com.ixdemex.clicker.accesibility.MyAccessibility;
import com.ixdemex.clicker.accesibility.SimulateActionManager;
import com.ixdemex.clicker.customising.ControlPanelStyle;
import com.ixdemex.clicker.customising.CustomisingManager;
import com.ixdemex.clicker.save.CustomConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

/** Shared set-up for the Robolectric tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Static state outlives a test in Robolectric's sandbox: put it back as a fresh start has it. */
    public static void resetStatics() throws Exception {
        FloatingView.isRunning = false;
        FloatingView.pointsHidden = false;
        ControlPanelStyle.style = 0;
        ControlPanelStyle.styleIndex = 0;
        SimulateActionManager.setActions(null);
        SimulateActionManager.setActionData(null);
        CustomConfigManager.getInstance().setCurrentConfig(null);
        BillingClient.clearPurchases();
        for (String name : new String[]{"pointSelectIndex", "controlSelectIndex", "pointSize",
                "controlPanelSize", "controlPanelPaddingSize", "languageIndex"}) {
            Field field = CustomisingManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(null, -1);
        }
    }

    /** What the main screen gates on: the accessibility service and drawing over other apps. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibility.class.getName());
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The panel's service, created as the system creates it on the first start request. */
    public static ServiceController<FloatingService> floatingService() {
        return Robolectric.buildService(FloatingService.class).create();
    }

    /** Hands the app's next start request for FloatingService to the running service. */
    public static Intent deliverNextServiceStart(ServiceController<FloatingService> service) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service was started", intent);
        service.withIntent(intent).startCommand(0, 1);
        return intent;
    }

    /** Opens the control panel with the main screen's button3; returns the panel's window. */
    public static View openPanel(Activity main, ServiceController<FloatingService> service) {
        main.findViewById(R.id.button3).performClick();
        deliverNextServiceStart(service);
        shadowOf(Looper.getMainLooper()).idle();
        return overlayView(R.id.control_panel);
    }

    /** The view with this id in the overlay windows: the panel and its markers. */
    public static View overlayView(int id) {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no overlay view " + id);
    }

    /** Presses a panel button, which acts on ACTION_DOWN. */
    public static void press(int id) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        overlayView(id).dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
