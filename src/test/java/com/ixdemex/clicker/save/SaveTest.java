/*
 * Exercises the save screen opened from the main screen, the floating control panel whose points
 * it stores, and the store and export helpers behind it. A free user gets one unnamed slot with
 * save and reload; a trial user gets a named list with save-as-new, load, delete, export and
 * import. Point markers are read from window-manager root views, so saved and reloaded positions
 * can be compared as "x,y" strings. Reloads reach the panel through the floating service, whose
 * next start is delivered and checked for the load_free_config action.
 */
package com.ixdemex.clicker.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdemex.clicker.App;
import com.ixdemex.clicker.FloatingService;
import com.ixdemex.clicker.MainActivity2;
import com.ixdemex.clicker.R;
import com.ixdemex.clicker.TestSupport;
import com.ixdemex.clicker.accesibility.action.SimulateActionData;
import com.ixdemex.clicker.accesibility.action.point.Point;
import com.ixdemex.clicker.accesibility.action.point.PointView;
import com.ixdemex.clicker.accesibility.action.swipe.SwipeCombData;
import com.ixdemex.clicker.billing.BillingManager;
import com.ixdemex.clicker.billing.TrialManager;
import com.ixdemex.clicker.save.entity.ConfigDao;
import com.ixdemex.clicker.save.entity.CustomActionConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The save screen and its pay button, reached from the main screen, with the
 * points placed on the control panel.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    private MainActivity2 main;
    /**
     * Set only by openPanel; tests that never open the panel leave it null.
     */
    private ServiceController<FloatingService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.grantPermissions();
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
    }

    @Test
    public void freeUserSavesAndReloadsThePanelPoints() {
        openPanel();
        SavePointActivity screen = openSaveScreen().get();
        // With neither trial nor purchase the screen shows the single-slot controls: reload
        // visible, save-as-new and the list hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_reload).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bt_save_as_new).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
        screen.findViewById(R.id.bt_save).performClick();
        // Saving before any point is placed is refused with a toast.
        assertEquals(screen.getString(R.string.save_fail_set_point), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.bt_reload).performClick();
        // Reload before any save finds no stored free config.
        assertEquals(screen.getString(R.string.save_fail_no_config), ShadowToast.getTextOfLatestToast());

        TestSupport.press(R.id.iv_add_view);
        TestSupport.press(R.id.iv_add_view);
        // Positions are taken before saving so the reload can be compared with exactly what was
        // stored.
        List<String> saved = markers();
        screen.findViewById(R.id.bt_save).performClick();
        // Deleting a point makes the reload visible in numbers: two saved, one left, two again
        // after reload.
        TestSupport.press(R.id.iv_del_view);
        assertEquals(1, markers().size());
        screen.findViewById(R.id.bt_reload).performClick();
        // Reload goes through the service: its next start carries the load_free_config action, and
        // delivering it restores the points.
        assertEquals("load_free_config", TestSupport.deliverNextServiceStart(service).getStringExtra("action"));
        assertEquals(2, saved.size());
        assertEquals(saved, markers());
    }

    @Test
    public void trialSavesListsLoadsAndDeletesNamedConfigs() {
        // An active trial switches the screen to named configs.
        TrialManager.getInstance().setTrialActive(true);
        openPanel();
        TestSupport.press(R.id.iv_add_view);
        SavePointActivity screen = openSaveScreen().get();
        assertEquals(View.GONE, screen.findViewById(R.id.bt_reload).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_save_as_new).getVisibility());

        screen.findViewById(R.id.bt_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is the first child of the dialog's custom panel.
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("Mine");
        confirm();
        TestSupport.press(R.id.iv_add_view);
        screen.findViewById(R.id.bt_save_as_new).performClick();
        // Left unnamed, the second config is listed as "Rule 2".
        confirm();
        assertEquals(Arrays.asList("Mine", "Rule 2"), rowNames(screen));

        assertEquals(2, markers().size());
        // The first config was saved with one point, so loading it replaces the panel's two
        // points: 2 before, 1 after.
        row(screen, 0, R.id.bt_load).performClick();
        assertEquals("load_free_config", TestSupport.deliverNextServiceStart(service).getStringExtra("action"));
        assertEquals(1, markers().size());

        row(screen, 1, R.id.bt_del).performClick();
        confirm();
        assertEquals(Arrays.asList("Mine"), rowNames(screen));
    }

    @Test
    public void trialExportsOneOrAllAndImportReadsTheFileBack() {
        TrialManager.getInstance().setTrialActive(true);
        // Export writes under external storage, so the write permission is granted on the
        // application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Inserted straight through the DAO with an empty action list, so the list shows One and
        // Two without using the panel.
        for (String name : new String[]{"One", "Two"}) {
            CustomActionConfig config = new CustomActionConfig();
            config.setName(name);
            config.setConfig("[]");
            ConfigDao.getInstance(main).insert(config);
        }
        ActivityController<SavePointActivity> controller = openSaveScreen();
        SavePointActivity screen = controller.get();
        File folder = new File(Environment.getExternalStorageDirectory(), "AutoClicker");

        // Exporting row 1 writes Two.txt and leaves a success dialog showing.
        row(screen, 1, R.id.bt_export).performClick();
        assertTrue(new File(folder, "Two.txt").isFile());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The menu export writes all configs to one further file; next to Two.txt that makes two
        // files, and the one not named Two.txt is the full export.
        shadowOf(screen).clickMenuItem(R.id.button_export);
        File[] files = folder.listFiles();
        assertEquals(2, files.length);
        File all = files[0].getName().equals("Two.txt") ? files[1] : files[0];

        // For a trial user the import menu item answers with the export_pro_only toast, so the
        // file is fed in through onActivityResult below.
        shadowOf(screen).clickMenuItem(R.id.button_import);
        assertEquals(screen.getString(R.string.export_pro_only), ShadowToast.getTextOfLatestToast());

        controller.pause();
        // The result is delivered between pause and resume, as happens when another screen returns
        // a file.
        screen.onActivityResult(5002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(all)));
        controller.resume();
        // Importing the full file appends its two configs, so each name is listed twice.
        assertEquals(Arrays.asList("One", "Two", "One", "Two"), rowNames(screen));

        // A folder in the file's place makes the write fail: no success dialog, a toast instead.
        assertTrue(new File(folder, "One.txt").mkdir());
        // Cleared so the null check below shows this export opened no dialog.
        ShadowDialog.reset();
        row(screen, 0, R.id.bt_export).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(screen.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payComesBackUnpaidAndBillingCallbacksRefreshTheScreen() {
        SavePointActivity screen = openSaveScreen().get();
        View list = screen.findViewById(R.id.list);
        screen.findViewById(R.id.button_pay).performClick();
        // The purchase answer is posted to the main looper, so idling lets the failure callback
        // run.
        idle();
        boolean answered = false;
        // The failure callback is detected through the MyBillingHelper log, as a message starting
        // with onPurchaseFail.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyBillingHelper")) {
            answered |= item.msg.startsWith("onPurchaseFail");
        }
        assertTrue(answered);
        assertFalse(App.isPro());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_reload).getVisibility());

        TrialManager.getInstance().setTrialActive(true);
        // connect answers through a post, so the list stays hidden until the looper is idled.
        BillingManager.getInstance().connect();
        assertEquals(View.GONE, list.getVisibility());
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        TrialManager.getInstance().setTrialActive(false);
        // queryPurchases answers at once, so with the trial off the list is hidden again without
        // idling.
        BillingManager.getInstance().queryPurchases();
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * A missing file, text that is not JSON, and JSON without a config list each give an empty
     * list rather than an exception.
     */
    @Test
    public void importOfMissingGarbageOrListlessFileGivesEmptyList() throws Exception {
        File file = new File(main.getCacheDir(), "import.txt");
        // The file has not been written yet at this point.
        assertTrue(ExportUtils.importConfigs(file).isEmpty());
        for (String text : new String[]{"not json {", "{\"appVersion\":1}"}) {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            assertTrue(ExportUtils.importConfigs(file).isEmpty());
        }
    }

    @Test
    public void freeConfigRoundTripKeepsTapsAndSwipes() {
        SimulateActionData tap = new SimulateActionData();
        tap.setPoint(point(10, 20));
        tap.delay = 30;
        tap.count = 2;
        SimulateActionData swipe = new SimulateActionData();
        swipe.setType(1);
        SwipeCombData comb = new SwipeCombData();
        comb.setStartPoint(point(1, 2));
        comb.setEndPoint(point(3, 4));
        swipe.setSwipeCombData(comb);
        swipe.duration = 400;
        List<SimulateActionData> actions = Arrays.asList(tap, swipe);
        CustomConfigManager.getInstance().saveFreeConfig(actions);
        Gson gson = new Gson();
        // Comparing the Gson output of both lists checks that every serialised field, such as
        // delay, count and duration, survives the save and load, not only the points.
        assertEquals(gson.toJson(actions), gson.toJson(CustomConfigManager.getInstance().loadFreeConfig()));
    }

    private void openPanel() {
        service = TestSupport.floatingService();
        TestSupport.openPanel(main, service);
    }

    /**
     * The intent the main screen records when button7 is clicked is used to build the save screen.
     */
    private ActivityController<SavePointActivity> openSaveScreen() {
        main.findViewById(R.id.button7).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SavePointActivity.class, intent).setup();
    }

    /** The point markers on screen, as "x,y". */
    private static List<String> markers() {
        List<String> points = new ArrayList<>();
        // Each point marker is its own window root; roots without a parent are not attached and
        // are skipped.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root instanceof PointView && root.getParent() != null) {
                points.add(((PointView) root).getPositionPoint().toSimpleStringForADB());
            }
        }
        return points;
    }

    /**
     * Presses the newest dialog's positive button and runs posted work, so the dialog's action has
     * finished before asserting.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * RecyclerView creates row views only during layout, so the list is measured and laid out at
     * 1080 by 1920 before a child is read; past the last child it returns null.
     */
    private static View row(SavePointActivity screen, int position, int id) {
        RecyclerView list = screen.findViewById(R.id.list);
        int exactly = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
        list.layout(0, 0, 1080, 1920);
        return position < list.getChildCount() ? list.getChildAt(position).findViewById(id) : null;
    }

    private static List<String> rowNames(SavePointActivity screen) {
        List<String> names = new ArrayList<>();
        // Reads names until row returns null, so only rows laid out within the 1920-pixel height
        // are read.
        for (View name; (name = row(screen, names.size(), R.id.tv_name)) != null; ) {
            names.add(((TextView) name).getText().toString());
        }
        return names;
    }

    private static Point point(int x, int y) {
        Point point = new Point();
        point.x = x;
        point.y = y;
        return point;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
