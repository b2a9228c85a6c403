/*
 * Edits three clicker parameters held in static fields of App: interval, touch duration and active
 * times. onCreate loads the layout and analytics and then calls initViews, which binds the
 * toolbar, text fields and buttons and fills the fields from App. OK runs saveParams, which parses
 * the input, logs it, clamps it, writes it to App and to preferences, and then either closes the
 * screen or refills the fields with the corrected values. Cancel and the toolbar home button close
 * the screen; only Cancel logs an event.
 */
package com.ixdemex.clicker;

import android.accessibilityservice.GestureDescription;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdemex.clicker.utils.PreferenceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ParamsSettingActivity extends AppCompatActivity {
    EditText intervalEditText;
    EditText touchDurationEditText;
    EditText activeTimesEditText;
    Button cancelButton;
    Button okButton;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * 初始化按键View
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        intervalEditText = findViewById(R.id.et_interval);
        touchDurationEditText = findViewById(R.id.et_touch_duration);
        activeTimesEditText = findViewById(R.id.et_active_times);
        cancelButton = findViewById(R.id.bt_cancel);
        okButton = findViewById(R.id.bt_ok);
        // Fills the fields only after they are bound, because showSettings skips any field that is
        // still null.
        showSettings();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both buttons and dispatches on the view id; any other id
                // does nothing.
                switch (view.getId()) {
                    case R.id.bt_ok:
                        saveParams();
                        break;
                    case R.id.bt_cancel:
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "params_save_cancel");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "params_save_cancel");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        finish();
                        break;
                }
            }
        };
        cancelButton.setOnClickListener(onClickListener);
        okButton.setOnClickListener(onClickListener);
    }

    /**
     * 显示设置信息
     */
    private void showSettings() {
        if (intervalEditText != null) {
            intervalEditText.setText(String.valueOf(App.interval));
        }
        if (touchDurationEditText != null) {
            touchDurationEditText.setText(String.valueOf(App.touchDuration));
        }
        if (activeTimesEditText != null) {
            activeTimesEditText.setText(String.valueOf(App.activeTimes));
        }
    }

    /**
     * 保存设置
     */
    private void saveParams() {
        boolean needTellParamsRight = false;
        // Starts from the current App values, and the fields are parsed in order. If interval
        // fails to parse, activeTimes already holds the new number, while interval and
        // touchDuration keep their old values and the input is flagged as inappropriate.
        int activeTimes = App.activeTimes, interval = App.interval, touchDuration = App.touchDuration;
        try {
            activeTimes = Integer.valueOf(activeTimesEditText.getText().toString());
            interval = Integer.valueOf(intervalEditText.getText().toString());
            touchDuration = Integer.valueOf(touchDurationEditText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            needTellParamsRight = true;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "params_save");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "params_save");
        bundle.putString("interval", String.valueOf(interval));
        bundle.putString("activeTimes", String.valueOf(activeTimes));
        bundle.putString("touchDuration", String.valueOf(touchDuration));
        // Logs the values before clamping, so the event carries the parsed or fallback numbers,
        // not the saved ones.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Zero or negative durations become 1, so -5 is saved as 1 and the user is warned.
        if (touchDuration <= 0) {
            needTellParamsRight = true;
            touchDuration = 1;
        }
        // For non-pro users on API 24 and above, caps the duration at the platform's maximum
        // gesture duration in milliseconds. If reading that maximum throws, it falls back to
        // 60000.
        if (!App.isPro() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && touchDuration > GestureDescription.getMaxGestureDuration()) {
            needTellParamsRight = true;
            try {
                touchDuration = (int) GestureDescription.getMaxGestureDuration();
            } catch (Exception e) {
                e.printStackTrace();
                touchDuration = 60000;
            }
        }
        if (interval <= 0) {
            needTellParamsRight = true;
            interval = 1;
        }
        // Only warns and does not block saving, so interval 100 with duration 100 still saves both
        // values and shows this toast.
        if (interval <= touchDuration) {
            Toast.makeText(getBaseContext(), R.string.save_save_interal_larger_duration, Toast.LENGTH_SHORT).show();
        }
        // Updates the shared static values first, then stores the same values under matching
        // preference keys.
        App.activeTimes = activeTimes;
        App.interval = interval;
        App.touchDuration = touchDuration;

        PreferenceUtil.putInt(getBaseContext(), "interval", App.interval);
        PreferenceUtil.putInt(getBaseContext(), "activeTimes", App.activeTimes);
        PreferenceUtil.putInt(getBaseContext(), "touchDuration", App.touchDuration);
        // After any correction, keeps the screen open and shows the clamped values, so the user
        // sees what was actually saved.
        if (needTellParamsRight) {
            Toast.makeText(getBaseContext(), R.string.save_save_inappropriate_value, Toast.LENGTH_SHORT).show();
            showSettings();
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_setting);
        firebaseAnalytics = FirebaseAnalytics.getInstance(ParamsSettingActivity.this);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the views and refills the fields from App on every resume, which replaces any
        // text the user typed but did not save.
        initViews();
    }
}
