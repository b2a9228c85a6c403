/*
 * Tests the control panel's markers under Robolectric. Dragging moves a marker's overlay window,
 * and a long press opens its edit dialog; the dialog's positive button writes delay, duration,
 * count, random distance, type and gravity into the action and the saved free configuration. Other
 * tests derive a marker's click point from its window position, gravity and the status bar, and
 * show that a swipe's numbered markers and drawn line appear and go with it. Touches go through
 * touch, which keeps the finger 5 px into the view, and long presses need real sleeps because the
 * marker times them by the wall clock.
 */
package com.ixdemex.clicker.accesibility.action.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.MainActivity2;
import com.ixdemex.clicker.OverlayManager;
import com.ixdemex.clicker.R;
import com.ixdemex.clicker.TestSupport;
import com.ixdemex.clicker.accesibility.SimulateActionManager;
import com.ixdemex.clicker.accesibility.action.SimulateAction;
import com.ixdemex.clicker.accesibility.action.SimulateActionData;
import com.ixdemex.clicker.accesibility.action.swipe.SwipeCanvasView;
import com.ixdemex.clicker.accesibility.action.swipe.SwipeComb;
import com.ixdemex.clicker.billing.TrialManager;
import com.ixdemex.clicker.customising.CustomisingManager;
import com.ixdemex.clicker.save.CustomConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The panel's markers: dragging, the edit dialog and its save, click points and swipe lines. */
@RunWith(RobolectricTestRunner.class)
public class MarkerTest {

    /**
     * The panel window that openPanel returns.
     */
    private View panel;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.grantPermissions();
    }

    @Test
    public void dragMovesMarkerAndEditDialogSavesFreeConfig() throws Exception {
        openPanel();
        TestSupport.press(R.id.iv_add_view);
        PointView marker = SimulateActionManager.getActions().get(0).getPointView();
        // The finger stays 5 px into the marker, so the window goes to the raw point less 5: 205 −
        // 5 = 200 across and 305 − 5 = 300 down, then less the status bar height on y.
        touch(marker, MotionEvent.ACTION_DOWN, 50, 60);
        touch(marker, MotionEvent.ACTION_MOVE, 205, 305);
        touch(marker, MotionEvent.ACTION_UP, 205, 305);
        WindowManager.LayoutParams attrs = marker.getViewRootImpl().mWindowAttributes;
        assertEquals(200, attrs.x);
        assertEquals(300 - marker.statusBarHeight, attrs.y);

        // The dialog's fields are set as text; saving parses them into the action and its point.
        AlertDialog dialog = longPress(marker);
        ((EditText) dialog.findViewById(R.id.et_delay)).setText("150");
        ((EditText) dialog.findViewById(R.id.et_touch_duration)).setText("80");
        ((EditText) dialog.findViewById(R.id.et_active_times)).setText("3");
        ((EditText) dialog.findViewById(R.id.et_random_distance)).setText("7");
        save(dialog);
        SimulateAction action = marker.getSimulateAction();
        assertEquals(150, action.delay);
        assertEquals(80, action.duration);
        assertEquals(3, action.count);
        assertEquals(7, marker.mPoint.randomDistance);

        // Saving also writes the free configuration, which holds the dragged x and the new random
        // distance.
        List<SimulateActionData> saved = CustomConfigManager.getInstance().loadFreeConfig();
        assertEquals(1, saved.size());
        assertEquals(150, saved.get(0).delay);
        assertEquals(3, saved.get(0).count);
        assertEquals(200, saved.get(0).getPoint().x);
        assertEquals(7, saved.get(0).getPoint().randomDistance);
    }

    /** A drag to the left and up restarts the press timer, as one to the right and down does. */
    @Test
    public void dragLeftOrUpIsNoLongPress() throws Exception {
        openPanel();
        TestSupport.press(R.id.iv_add_view);
        TestSupport.press(R.id.iv_add_swipe_view);
        List<SimulateAction> actions = SimulateActionManager.getActions();
        for (View marker : new View[]{actions.get(0).getPointView(),
                actions.get(1).getSwipeAction().getStartView()}) {
            // Down, 300 ms, a move 100 px left and up, 300 ms more: 600 ms since the down but only
            // 300 since the move, which restarts the timer, so no dialog opens, while longPress
            // shows that 600 ms unbroken is enough.
            touch(marker, MotionEvent.ACTION_DOWN, 400, 400);
            Thread.sleep(300);
            touch(marker, MotionEvent.ACTION_MOVE, 300, 300);
            Thread.sleep(300);
            // The looper is also advanced past the press time, so work posted with a delay gets
            // its chance too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            touch(marker, MotionEvent.ACTION_UP, 300, 300);
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void trialEditSavesTypeAndGravity() throws Exception {
        // Set before the panel opens, so the edit dialog is used with the trial active.
        TrialManager.getInstance().setTrialActive(true);
        openPanel();
        TestSupport.press(R.id.iv_add_view);
        PointView marker = SimulateActionManager.getActions().get(0).getPointView();
        AlertDialog dialog = longPress(marker);
        // Each row opens a list dialog; pick clicks an item in the latest one.
        dialog.findViewById(R.id.cl_advanced_action_type).performClick();
        pick(1);
        dialog.findViewById(R.id.cl_advanced_gravity).performClick();
        pick(4);
        save(dialog);
        // List item 1 gives type 4, and item 4 gives bottom-right gravity.
        assertEquals(4, marker.getSimulateAction().getType());
        assertEquals(Point.GRAVITY_BOTTOM_RIGHT, marker.mPoint.gravity);
    }

    @Test
    public void clickPointTakesGravityCornerAndStatusBar() {
        PointView marker = new PointView(RuntimeEnvironment.getApplication(),
                OverlayManager.getInstance(RuntimeEnvironment.getApplication()));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = 100;
        params.y = 200;
        marker.setWindowManagerParams(params);
        marker.statusBarHeight = 60;
        int s = CustomisingManager.getPointSize();
        // Gravity 0 is the marker's centre and 1 to 4 its corners: top-left, top-right,
        // bottom-left, bottom-right, each with the 60 px status bar added to y. With a point size
        // of 40, gravity 0 gives (120, 280) and 4 gives (140, 300).
        int[][] expected = {{100 + s / 2, 260 + s / 2}, {100, 260}, {100 + s, 260}, {100, 260 + s},
                {100 + s, 260 + s}};
        for (int gravity = 0; gravity < expected.length; gravity++) {
            marker.mPoint.gravity = gravity;
            Point click = marker.getClickPoint();
            assertEquals("gravity " + gravity, expected[gravity][0], click.x);
            assertEquals("gravity " + gravity, expected[gravity][1], click.y);
        }
        // Gravity is still 4 from the loop, so with the status bar ignored y is just 200 + s.
        App.ignoreStatusBar = true;
        assertEquals(200 + s, marker.getClickPoint().y);
    }

    /**
     * Native graphics, so the swipe line is really drawn and its pixels can be read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swipeMarkersNumberedAfterPointsAndLineLeavesWithThem() {
        openPanel();
        TestSupport.press(R.id.iv_add_view);
        TestSupport.press(R.id.iv_add_swipe_view);
        SwipeComb swipe = SimulateActionManager.getActions().get(1).getSwipeAction();
        // One point marker comes before it, so the swipe is number 2 and its ends read S2 and E2.
        assertEquals(2, swipe.getIndex());
        assertEquals("S2", ((TextView) swipe.getStartView().findViewById(R.id.tv_index)).getText());
        assertEquals("E2", ((TextView) swipe.getEndView().findViewById(R.id.tv_index)).getText());

        Point start = swipe.getStartView().getDrawPoint();
        Point end = swipe.getEndView().getDrawPoint();
        // Midway between the two ends' draw points, at the start's height, the line is painted;
        // after the delete button that same pixel is transparent.
        assertNotEquals(Color.TRANSPARENT, canvasPixel((start.x + end.x) / 2, start.y));
        TestSupport.press(R.id.iv_del_view);
        assertEquals(Color.TRANSPARENT, canvasPixel((start.x + end.x) / 2, start.y));
    }

    private void openPanel() {
        // A fresh main screen and panel service for each test that needs the panel.
        panel = TestSupport.openPanel(Robolectric.buildActivity(MainActivity2.class).setup().get(),
                TestSupport.floatingService());
    }

    /** A finger at screen (rawX, rawY), 5 px into the view on both axes. */
    private static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        event.offsetLocation(5 - rawX, 5 - rawY);
        view.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The marker times its press with the wall clock, which the paused looper does not move. */
    private static AlertDialog longPress(PointView marker) throws InterruptedException {
        touch(marker, MotionEvent.ACTION_DOWN, 205, 305);
        // 600 ms of wall clock with the finger still; advancing the looper's clock alone would not
        // count.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        touch(marker, MotionEvent.ACTION_UP, 205, 305);
        // The edit dialog is the latest dialog and must be showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        return dialog;
    }

    /**
     * Clicks an item in the latest dialog, the chooser a row opened, not the edit dialog itself.
     */
    private static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(AlertDialog dialog) {
        // The positive button saves; idling lets posted work finish before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int canvasPixel(int x, int y) {
        // Draws the first swipe canvas window into a bitmap of its own size and reads one pixel;
        // ARGB_8888 keeps alpha, so an unpainted spot reads as Color.TRANSPARENT.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof SwipeCanvasView) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                return bitmap.getPixel(x, y);
            }
        }
        throw new AssertionError("no swipe canvas window");
    }
}
