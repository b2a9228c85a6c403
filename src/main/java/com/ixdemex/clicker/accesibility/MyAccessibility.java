package com.ixdemex.clicker.accesibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.accesibility.action.SimulateAction;
import com.ixdemex.clicker.accesibility.action.point.Point;
import com.ixdemex.clicker.accesibility.action.swipe.SwipeComb;

import java.util.ArrayList;
import java.util.Random;

/**
 * Performs the panel's actions: App.activeTimes rounds (0 or less: until stopped), each action in
 * order and count times, waiting its delay (or App.interval) before and its duration after.
 */
public class MyAccessibility extends AccessibilityService {

    private static final String TAG = "MyAccessibility";

    private static MyAccessibility instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    private ArrayList<SimulateAction> actions;
    private boolean running;
    private int rounds;
    private int round;
    private int actionIndex;
    private int repeat;
    private String frontPackage;
    private String runPackage;

    private final Runnable performRunnable = new Runnable() {
        @Override
        public void run() {
            perform();
        }
    };

    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleNext();
        }
    };

    static MyAccessibility getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.d(TAG, "onServiceConnected");
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        release();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        release();
        super.onDestroy();
    }

    private void release() {
        stopRun();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Remembers the app in front; with App.crossAppTap off, another app coming to the front stops
     * the run.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        if (packageName.equals(getPackageName())) {
            return;
        }
        frontPackage = packageName;
        if (running && !App.crossAppTap) {
            if (runPackage == null) {
                runPackage = packageName;
            } else if (!runPackage.equals(packageName)) {
                Log.d(TAG, "stop, " + packageName + " came to the front");
                stopRun();
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Stops any run in progress, then starts one over a copy of the actions.
     */
    void startRun(ArrayList<SimulateAction> list) {
        stopRun();
        if (list == null || list.isEmpty()) {
            return;
        }
        actions = new ArrayList<SimulateAction>(list);
        rounds = App.activeTimes;
        round = 0;
        actionIndex = 0;
        repeat = 0;
        runPackage = frontPackage;
        running = true;
        Log.d(TAG, "startRun actions " + actions.size() + " rounds " + rounds);
        scheduleNext();
    }

    void stopRun() {
        handler.removeCallbacksAndMessages(null);
        if (running) {
            Log.d(TAG, "stopRun");
        }
        running = false;
    }

    /**
     * Waits before the next performance, or ends the run after its last round.
     */
    private void scheduleNext() {
        if (actionIndex >= actions.size()) {
            actionIndex = 0;
            round++;
            if (rounds > 0 && round >= rounds) {
                stopRun();
                return;
            }
        }
        SimulateAction action = actions.get(actionIndex);
        int wait = action.delay > 0 ? action.delay : App.interval;
        handler.postDelayed(performRunnable, Math.max(0, wait));
    }

    private void perform() {
        SimulateAction action = actions.get(actionIndex);
        int wait = Math.max(0, action.duration);
        switch (action.getType()) {
            case 0:
                wait = tap(action);
                break;
            case 1:
                wait = swipe(action);
                break;
            case 3:
                performGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case 4:
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case 5:
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                break;
        }
        repeat++;
        if (repeat >= Math.max(1, action.count)) {
            repeat = 0;
            actionIndex++;
        }
        handler.postDelayed(nextRunnable, wait);
    }

    /**
     * Taps at the marker's click point, moved within its random distance; returns the hold time.
     */
    private int tap(SimulateAction action) {
        Point point = action.getPointView().getClickPoint();
        int x = point.x;
        int y = point.y;
        if (point.randomDistance > 0) {
            x += random.nextInt(2 * point.randomDistance + 1) - point.randomDistance;
            y += random.nextInt(2 * point.randomDistance + 1) - point.randomDistance;
        }
        int time = Math.max(1, action.duration > 0 ? action.duration : App.touchDuration);
        Path path = new Path();
        path.moveTo(Math.max(0, x), Math.max(0, y));
        dispatch(path, time);
        return time;
    }

    /**
     * Swipes from the start marker to the end marker; returns the swipe time.
     */
    private int swipe(SimulateAction action) {
        SwipeComb swipeComb = action.getSwipeAction();
        Point start = swipeComb.getStartView().getClickPoint();
        Point end = swipeComb.getEndView().getClickPoint();
        int time = Math.max(1, action.duration > 0 ? action.duration : App.swipeDuration);
        Path path = new Path();
        path.moveTo(Math.max(0, start.x), Math.max(0, start.y));
        path.lineTo(Math.max(0, end.x), Math.max(0, end.y));
        dispatch(path, time);
        return time;
    }

    private void dispatch(Path path, int time) {
        GestureDescription.Builder builder = new GestureDescription.Builder();
        builder.addStroke(new GestureDescription.StrokeDescription(path, 0, time));
        boolean ret = dispatchGesture(builder.build(), null, null);
        Log.d(TAG, "dispatchGesture " + ret + " time " + time);
    }
}
