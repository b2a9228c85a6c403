/*
 * Robolectric tests of the floating control panel. setUp grants permissions and builds
 * MainActivity2 and a FloatingService controller; each test opens the panel through button3 and
 * drives its buttons with synthetic touches or clicks. They check adding, deleting, hiding and
 * dismissing point markers, the free swipe limit and the trial that lifts it, dragging the panel
 * window, opening the save screen, and the four-style skin cycle. touch idles the main looper
 * after each event so posted work is done before the asserts.
 */
package com.ixdemex.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixdemex.clicker.accesibility.SimulateActionManager;
import com.ixdemex.clicker.accesibility.action.SimulateAction;
import com.ixdemex.clicker.accesibility.action.point.PointView;
import com.ixdemex.clicker.billing.TrialManager;
import com.ixdemex.clicker.customising.ControlPanelStyle;
import com.ixdemex.clicker.save.SavePointActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The floating control panel, reached from the main screen's button3, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    private MainActivity2 main;
    /**
     * Main-screen buttons that act through the service are followed by
     * TestSupport.deliverNextServiceStart with this controller before anything is asserted.
     */
    private ServiceController<FloatingService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.grantPermissions();
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        service = TestSupport.floatingService();
    }

    @Test
    public void button3ShowsPanel() {
        View panel = openPanel();
        assertTrue(FloatingView.isRunning);
        assertTrue(panel.findViewById(R.id.iv_add_view).isShown());
        assertTrue(panel.findViewById(R.id.iv_start).isShown());
    }

    @Test
    public void button4ClosesAndSkinButtonCyclesSkin() {
        View panel = openPanel();
        main.findViewById(R.id.button_change_panel_skin).performClick();
        TestSupport.deliverNextServiceStart(service);
        // Style 1 maps to control_panel_horizontal (see the skin test), which is expected to lack
        // iv_hide but still have iv_add_view.
        assertEquals(1, ControlPanelStyle.getStyle());
        assertNull(panel.findViewById(R.id.iv_hide));
        press(panel.findViewById(R.id.iv_add_view));
        assertEquals(1, SimulateActionManager.getActions().size());
        // The marker is kept so the close below can be shown to remove markers as well as the
        // panel.
        PointView marker = SimulateActionManager.getActions().get(0).getPointView();

        main.findViewById(R.id.button4).performClick();
        TestSupport.deliverNextServiceStart(service);
        assertFalse(FloatingView.isRunning);
        // A null parent means the view is no longer attached to a window.
        assertNull(panel.getParent());
        assertNull(marker.getParent());
    }

    @Test
    public void panelButtonsAddDeleteHideAndDismiss() {
        View panel = openPanel();
        press(panel.findViewById(R.id.iv_add_view));
        press(panel.findViewById(R.id.iv_add_view));
        PointView first = SimulateActionManager.getActions().get(0).getPointView();
        PointView second = SimulateActionManager.getActions().get(1).getPointView();
        assertNotNull(first.getParent());
        assertNotNull(second.getParent());

        // Delete removes the most recently added marker: the second goes and the first stays
        // attached.
        press(panel.findViewById(R.id.iv_del_view));
        assertEquals(1, SimulateActionManager.getActions().size());
        assertNull(second.getParent());

        // iv_hide toggles: the first click hides the markers, the second shows them again.
        panel.findViewById(R.id.iv_hide).performClick();
        assertEquals(View.GONE, first.getVisibility());
        panel.findViewById(R.id.iv_hide).performClick();
        assertEquals(View.VISIBLE, first.getVisibility());

        panel.findViewById(R.id.iv_dismiss).performClick();
        assertFalse(FloatingView.isRunning);
        assertNull(panel.getParent());
        assertNull(first.getParent());
    }

    @Test
    public void freeUserGetsTwoSwipesTrialMore() {
        View swipe = openPanel().findViewById(R.id.iv_add_swipe_view);
        // The third swipe as a free user is refused with the pro toast, leaving two actions, and
        // the refusal must not detach the second swipe's end marker.
        press(swipe);
        press(swipe);
        press(swipe);
        assertEquals(2, SimulateActionManager.getActions().size());
        assertEquals(main.getString(R.string.toast_pro_version_get_more), ShadowToast.getTextOfLatestToast());
        SimulateAction last = SimulateActionManager.getActions().get(1);
        assertNotNull(last.getSwipeAction().getEndView().getParent());

        // An active trial lifts the limit, so the next press adds a third action.
        TrialManager.getInstance().setTrialActive(true);
        press(swipe);
        assertEquals(3, SimulateActionManager.getActions().size());
    }

    @Test
    public void dragMovesPanelAndSettingsOpensSaveScreen() {
        View panel = openPanel();
        View drag = panel.findViewById(R.id.iv_drag);
        // Down at (10,20) and move to (300,500) in the drag view's coordinates. The window is
        // expected to keep the grab point under the finger: with drag at the panel's top-left and
        // no padding, x = 300 - 10 = 290 and y = 500 - 20 = 480.
        touch(drag, MotionEvent.ACTION_DOWN, 10, 20);
        touch(drag, MotionEvent.ACTION_MOVE, 300, 500);
        WindowManager.LayoutParams attrs = panel.getViewRootImpl().mWindowAttributes;
        assertEquals(300 - 10 - drag.getLeft() - panel.getPaddingLeft(), attrs.x);
        assertEquals(500 - 20 - drag.getTop() - panel.getPaddingTop(), attrs.y);

        press(panel.findViewById(R.id.iv_setting_view));
        // The start is looked up on the application's shadow rather than main's, since the panel
        // lives outside any activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SavePointActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void skinsCycleThroughFourStylesWithTheirLayouts() {
        int[] layouts = {R.layout.control_panel_simple, R.layout.control_panel_horizontal,
                R.layout.control_panel_simple_horizontal, R.layout.control_panel_vertical};
        for (int i = 0; i < 4; i++) {
            // cycleStyle returns the new style: starting from 0 it gives 1, 2, 3 and then wraps to
            // 0, and those map to the four layouts in order.
            int style = ControlPanelStyle.cycleStyle();
            assertEquals((i + 1) % 4, style);
            assertEquals(layouts[i], ControlPanelStyle.getLayoutForStyle(style));
        }
        // Style 4 is never reached by cycling but still has its own layout.
        assertEquals(R.layout.control_panel_touch_to_fire, ControlPanelStyle.getLayoutForStyle(4));
    }

    private View openPanel() {
        View button3 = main.findViewById(R.id.button3);
        // Checks that setUp's permissions really enabled button3 before the panel is opened.
        assertTrue(button3.isEnabled());
        return TestSupport.openPanel(main, service);
    }

    private static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
