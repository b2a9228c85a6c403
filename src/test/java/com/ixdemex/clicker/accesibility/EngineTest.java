/*
 * Runs the clicker's engine end to end under Robolectric. Set-up connects the accessibility
 * service, whose shadow records each dispatched gesture and global action, then opens the control
 * panel from the main screen. Each test adds markers with the panel's buttons, sets the static App
 * parameters or an action's own fields, and presses start. It then advances the main looper to
 * exact offsets from that press, counting gestures one millisecond early and on the mark. The
 * local press and idleTo share pressedAt, so every time in a test counts from the latest panel
 * button press.
 */
package com.ixdemex.clicker.accesibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdemex.clicker.App;
import com.ixdemex.clicker.FloatingService;
import com.ixdemex.clicker.MainActivity2;
import com.ixdemex.clicker.R;
import com.ixdemex.clicker.TestSupport;
import com.ixdemex.clicker.accesibility.action.SimulateAction;
import com.ixdemex.clicker.accesibility.action.SimulateActionData;
import com.ixdemex.clicker.accesibility.action.point.Point;
import com.ixdemex.clicker.accesibility.action.point.PointView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAccessibilityService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tapping engine: the panel's actions performed by the accessibility service, with
 * their timing, repeats and stop rules, and the stored form they are saved and loaded in.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /**
     * Shadow of the connected service; its lists of dispatched gestures and global actions are
     * what the assertions count and inspect.
     */
    private ShadowAccessibilityService system;
    /**
     * Uptime taken after the last button's ACTION_DOWN and before its ACTION_UP; idleTo measures
     * every offset from it.
     */
    private long pressedAt;
    /**
     * Kept so the load test can hand this service the start request that loading makes.
     */
    private ServiceController<FloatingService> panel;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.grantPermissions();
        MyAccessibility service = Robolectric.setupService(MyAccessibility.class);
        service.onServiceConnected();
        system = shadowOf(service);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        panel = TestSupport.floatingService();
        TestSupport.openPanel(main, panel);
    }

    @Test
    public void startRunsTapThenSwipeAtMarkersAndEndsAfterRepeats() {
        // Two rounds, 400 ms between gestures, 40 ms taps and 250 ms swipes.
        App.activeTimes = 2;
        App.interval = 400;
        App.touchDuration = 40;
        App.swipeDuration = 250;
        press(R.id.iv_add_view);
        press(R.id.iv_add_swipe_view);
        List<SimulateAction> actions = SimulateActionManager.getActions();
        Point tap = actions.get(0).getPointView().getClickPoint();
        Point from = actions.get(1).getSwipeAction().getStartView().getClickPoint();
        Point to = actions.get(1).getSwipeAction().getEndView().getClickPoint();
        press(R.id.iv_start);

        // The interval alone comes before the first gesture; each later one follows the previous
        // gesture's duration plus the interval: 400, 400+40+400=840, 840+250+400=1490,
        // 1490+40+400=1930.
        int[] at = {400, 840, 1490, 1930};
        for (int i = 0; i < at.length; i++) {
            // One millisecond early nothing new has been dispatched; on the mark exactly one more
            // has.
            idleTo(at[i] - 1);
            assertEquals(i, gestures());
            idleTo(at[i]);
            assertEquals(i + 1, gestures());
            // Even indexes are the tap, a stroke that starts and ends on the marker; odd indexes
            // are the swipe between its two ends.
            if (i % 2 == 0) {
                assertStroke(i, tap, tap, 40);
            } else {
                assertStroke(i, from, to, 250);
            }
        }
        // Two rounds of two actions make four gestures, and no fifth follows however long the
        // looper runs.
        idleTo(20000);
        assertEquals(4, gestures());
    }

    @Test
    public void runWithoutRepeatCountGoesOnUntilStopAndANewRunReplacesTheOld() {
        press(R.id.iv_add_view);
        press(R.id.iv_start);
        idleTo(300);
        // Starting again at 300 ms, before the first run's first tap, replaces that run: nothing
        // is dispatched until 500 ms after the restart.
        ActionController.startAction(RuntimeEnvironment.getApplication(),
                SimulateActionManager.getActions());
        idleTo(799);
        assertEquals(0, gestures());
        idleTo(800);
        assertEquals(1, gestures());

        // With the parameters left as they are, taps follow every 550 ms, so 11000 ms after the
        // first there are 20 more, 21 in all; the run does not end by itself.
        idleTo(800 + 550 * 20);
        assertEquals(21, gestures());
        // Stop ends the run at once and shows the start button again.
        press(R.id.iv_stop);
        idleTo(30000);
        assertEquals(21, gestures());
        assertEquals(View.VISIBLE, TestSupport.overlayView(R.id.iv_start).getVisibility());
    }

    @Test
    public void actionDelayDurationAndCountOverrideTheParameters() {
        // One round, but the action's own count makes it tap three times.
        App.activeTimes = 1;
        press(R.id.iv_add_view);
        SimulateAction action = SimulateActionManager.getActions().get(0);
        action.delay = 100;
        action.duration = 80;
        action.count = 3;
        Point tap = action.getPointView().getClickPoint();
        press(R.id.iv_start);

        // The first tap waits the action's 100 ms delay instead of the interval; each next one
        // follows by 80 + 100 = 180 ms, at 280 and 460.
        int[] at = {100, 280, 460};
        for (int i = 0; i < at.length; i++) {
            idleTo(at[i] - 1);
            assertEquals(i, gestures());
            idleTo(at[i]);
            assertStroke(i, tap, tap, 80);
        }
        idleTo(10000);
        assertEquals(3, gestures());
    }

    @Test
    public void homeBackAndNotificationArePerformedAsGlobalActions() {
        App.activeTimes = 1;
        // The assertion below expects types 3, 4 and 5 to run as home, back and notifications, in
        // the order the markers were added, with no gesture dispatched.
        int[] types = {3, 4, 5};
        for (int type : types) {
            press(R.id.iv_add_view);
            SimulateActionManager.getActions().get(SimulateActionManager.getActions().size() - 1)
                    .setType(type);
        }
        press(R.id.iv_start);
        idleTo(10000);

        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_BACK,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS), system.getGlobalActionsPerformed());
        assertEquals(0, gestures());
    }

    @Test
    public void crossAppSwitchOffStopsTheRunWhenAnotherAppComesToTheFront() {
        MyAccessibility service = MyAccessibility.getInstance();
        // With cross-app tapping off, a window change to the app seen before start or to the
        // clicker's own package leaves the run going; a third package ends it.
        App.crossAppTap = false;
        press(R.id.iv_add_view);
        // Tells the service which app is in front before the run starts.
        service.onAccessibilityEvent(windowOf("com.game"));
        press(R.id.iv_start);
        idleTo(600);
        service.onAccessibilityEvent(windowOf("com.game"));
        service.onAccessibilityEvent(windowOf(service.getPackageName()));
        idleTo(1200);
        assertEquals(2, gestures());
        // Taps fell at 500 and 1050 ms; another app in front stops the run, so the count stays at
        // 2.
        service.onAccessibilityEvent(windowOf("com.other"));
        idleTo(10000);
        assertEquals(2, gestures());

        // With the switch on, the same change no longer stops a run: after the restart at 10000,
        // taps at 10500, 11050 and 11600 fit before 10000 + 1650.
        App.crossAppTap = true;
        ActionController.startAction(service, SimulateActionManager.getActions());
        service.onAccessibilityEvent(windowOf("com.game"));
        idleTo(10000 + 550 * 3);
        assertEquals(5, gestures());
    }

    @Test
    public void tapsStayWithinTheRandomDistance() {
        App.activeTimes = 1;
        press(R.id.iv_add_view);
        SimulateAction action = SimulateActionManager.getActions().get(0);
        // Each tap may land up to 20 px from the click point on either axis.
        action.getPointView().mPoint.randomDistance = 20;
        action.count = 30;
        Point centre = action.getPointView().getClickPoint();
        press(R.id.iv_start);
        idleTo(60000);

        assertEquals(30, gestures());
        Set<String> places = new HashSet<>();
        for (ShadowAccessibilityService.GestureDispatch g : system.getGesturesDispatched()) {
            // approximate returns (fraction, x, y) triples along the path, so p[1] and p[2] are
            // where the stroke starts.
            float[] p = g.description().getStroke(0).getPath().approximate(0.5f);
            assertTrue(Math.abs(p[1] - centre.x) <= 20 && Math.abs(p[2] - centre.y) <= 20);
            places.add(p[1] + "," + p[2]);
        }
        // Several distinct places among 30 taps show the offset is applied, not only bounded.
        assertTrue(places.size() > 1);
    }

    @Test
    public void savedActionsLoadBackAsTheSameMarkersWithTheSameSettings() {
        press(R.id.iv_add_view);
        press(R.id.iv_add_swipe_view);
        ArrayList<SimulateAction> before = new ArrayList<>(SimulateActionManager.getActions());
        PointView marker = before.get(0).getPointView();
        drag(marker, 300, 500);
        drag(before.get(1).getSwipeAction().getStartView(), 100, 200);
        drag(before.get(1).getSwipeAction().getEndView(), 700, 900);
        marker.mPoint.randomDistance = 15;
        marker.mPoint.gravity = Point.GRAVITY_TOP_RIGHT;
        before.get(0).delay = 120;
        before.get(0).duration = 70;
        before.get(0).count = 4;
        before.get(1).delay = 200;
        before.get(1).duration = 450;
        before.get(1).count = 2;

        // The actions go through their stored data and Gson JSON and back, as a save and load
        // would, before the service is asked to load them.
        ArrayList<SimulateActionData> data = new ArrayList<>();
        for (SimulateAction action : before) {
            data.add(action.toActionData());
        }
        Gson gson = new Gson();
        SimulateActionManager.setActionData(gson.<ArrayList<SimulateActionData>>fromJson(
                gson.toJson(data), new TypeToken<ArrayList<SimulateActionData>>() {
                }.getType()));
        // The load request goes through the service's start path with the load_free_config action
        // extra, delivered by hand on the next line.
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(),
                FloatingService.class).putExtra("action", "load_free_config"));
        TestSupport.deliverNextServiceStart(panel);

        List<SimulateAction> after = SimulateActionManager.getActions();
        assertEquals(2, after.size());
        // Loading takes the existing marker off screen; the loaded actions are then compared with
        // the old ones field by field.
        assertNull(marker.getParent());
        for (int i = 0; i < 2; i++) {
            SimulateAction a = before.get(i);
            SimulateAction b = after.get(i);
            assertEquals(Arrays.asList(a.getType(), a.delay, a.duration, a.count),
                    Arrays.asList(b.getType(), b.delay, b.duration, b.count));
        }
        assertSamePoint(marker.getClickPoint(), after.get(0).getPointView().getClickPoint());
        assertEquals(15, after.get(0).getPointView().mPoint.randomDistance);
        assertSamePoint(before.get(1).getSwipeAction().getStartView().getPositionPoint(),
                after.get(1).getSwipeAction().getStartView().getPositionPoint());
        assertSamePoint(before.get(1).getSwipeAction().getEndView().getPositionPoint(),
                after.get(1).getSwipeAction().getEndView().getPositionPoint());
    }

    /**
     * Unlike the shared helper, sends a full DOWN and UP and notes the time between them, so
     * idleTo offsets start once the button is pressed, before the release is handled.
     */
    private void press(int id) {
        View button = TestSupport.overlayView(id);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pressedAt = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags a marker with a finger that ends at (x, y), at event times 0, 10 and 20.
     */
    private static void drag(View marker, float x, float y) {
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper until {@code ms} after the last panel button press was handled. */
    private void idleTo(long ms) {
        // The span given is the target minus the time already passed since the press; the looper
        // runs whatever work falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(pressedAt + ms - SystemClock.uptimeMillis()));
    }

    private int gestures() {
        return system.getGesturesDispatched().size();
    }

    private void assertStroke(int i, Point from, Point to, long duration) {
        GestureDescription gesture = system.getGesturesDispatched().get(i).description();
        assertEquals(1, gesture.getStrokeCount());
        GestureDescription.StrokeDescription stroke = gesture.getStroke(0);
        assertEquals(duration, stroke.getDuration());
        float[] p = stroke.getPath().approximate(0.5f);
        // A tap's path starts and ends on the same point; a swipe's runs from the start marker to
        // the end marker.
        assertEquals(Arrays.asList((float) from.x, (float) from.y, (float) to.x, (float) to.y),
                Arrays.asList(p[1], p[2], p[p.length - 2], p[p.length - 1]));
    }

    private static void assertSamePoint(Point expected, Point actual) {
        // Compares the string forms, so only what that form carries has to match.
        assertEquals(expected.toSimpleStringForADB(), actual.toSimpleStringForADB());
    }

    /**
     * A window-state change naming the package that came to the front.
     */
    private static AccessibilityEvent windowOf(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }
}
