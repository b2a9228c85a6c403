/*
 * Drives the customising activity under Robolectric to check that picking an item in its size and
 * language dialogs changes the app. Each test starts from reset statics and granted permissions,
 * then builds and sets up the screen. The helper choose clicks a settings row, picks a list item
 * in the newest dialog and drains the main looper so posted work runs. The size test opens the
 * panel and adds a point before choosing, then checks those same views after handing the next
 * queued start to the floating service.
 */
package com.ixdemex.clicker.customising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.clicker.FloatingService;
import com.ixdemex.clicker.MainActivity2;
import com.ixdemex.clicker.R;
import com.ixdemex.clicker.TestSupport;
import com.ixdemex.clicker.accesibility.SimulateActionManager;
import com.ixdemex.clicker.utils.LanguageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The customising screen: point size and panel size reach the running panel; the language is applied. */
@RunWith(RobolectricTestRunner.class)
public class CustomisingTest {

    private ActivityController<CustomisingActivity> screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.grantPermissions();
        // setup() runs create, start and resume, so the rows are laid out and clickable before a
        // test clicks them.
        screen = Robolectric.buildActivity(CustomisingActivity.class).setup();
    }

    @Test
    public void sizesReachRunningPanel() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ServiceController<FloatingService> service = TestSupport.floatingService();
        // Views are captured before any size changes, so the asserts show these same panel and
        // point views get the new sizes.
        View panel = TestSupport.openPanel(main, service);
        View add = panel.findViewById(R.id.iv_add_view);
        TestSupport.press(R.id.iv_add_view);
        // The first recorded action's point view holds the target image, whose width must follow
        // the chosen point size.
        View target = SimulateActionManager.getActions().get(0).getPointView().findViewById(R.id.iv_target);

        // The test expects item 3 of the point-size dialog to give the extra_large dimension.
        choose(R.id.ll_click_point_size, 3);
        // The running panel is checked only after the next start queued for the floating service
        // is delivered to it.
        TestSupport.deliverNextServiceStart(service);
        // Read through the screen's resources so the expected pixels match the test device's
        // density.
        int pointSize = px(R.dimen.click_point_size_extra_large);
        assertEquals(pointSize, CustomisingManager.getPointSize());
        assertEquals(pointSize, target.getLayoutParams().width);

        choose(R.id.ll_control_panel_size, 3);
        TestSupport.deliverNextServiceStart(service);
        assertEquals(px(R.dimen.control_panel_size_extra_large), add.getLayoutParams().width);
        assertEquals(px(R.dimen.control_panel_padding_extra_large), panel.getPaddingLeft());
    }

    @Test
    public void languageIsSavedAndScreenRestartsInIt() {
        CustomisingActivity before = screen.get();
        choose(R.id.ll_language_select, 3);
        // Read through the first instance, which shows the choice outlives the activity that made
        // it.
        assertEquals(3, LanguageUtils.getLanguageIndex(before));
        CustomisingActivity after = screen.get();
        // Choosing a language recreates the activity, so the controller now holds a new instance.
        assertNotSame(before, after);
        assertEquals("es", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A newly built screen also starts in Spanish, so the saved choice is applied on creation,
        // not only on the recreate.
        CustomisingActivity fresh = Robolectric.buildActivity(CustomisingActivity.class).setup().get();
        assertEquals("es", fresh.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    private void choose(int row, int item) {
        screen.get().findViewById(row).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // With a null view, performItemClick still fires the dialog's item listener for that
        // position; the id passed equals the position.
        list.performItemClick(null, item, item);
        // Work posted by the click runs here, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int px(int dimen) {
        return screen.get().getResources().getDimensionPixelSize(dimen);
    }
}
