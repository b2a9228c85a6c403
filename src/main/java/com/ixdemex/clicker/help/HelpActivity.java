/*
 * Shows a help screen with a toolbar whose up arrow closes it, two buttons that open system
 * settings pages, and a list backed by HelpInfoAdapter. All of it is wired once in initViews,
 * which onCreate calls after the layout is set. The accessibility button also records the time of
 * each attempt in App.accessibilitySettingsOpenTime.
 */
package com.ixdemex.clicker.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.BaseActivity;
import com.ixdemex.clicker.R;
import com.ixdemex.clicker.diagnostics.CrashHandler;
import com.ixdemex.clicker.utils.ToastUtil;

public class HelpActivity extends BaseActivity {

    RecyclerView helpRecycler;
    HelpInfoAdapter helpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks up views
        // in this layout.
        setContentView(R.layout.activity_help);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the toolbar's up arrow enabled in initViews; it finishes this screen
        // instead of navigating to a parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, or getSupportActionBar would have no bar to return
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button regrantButton = findViewById(R.id.bt_help_crash_accessibility_regrant);
        regrantButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Opens the system accessibility settings by action string; a device with no
                    // handler throws, and the catch turns that into a log entry and a toast.
                    startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                } catch (Exception e) {
                    CrashHandler.logException(e);
                    ToastUtil.showResource(HelpActivity.this, R.string.toast_open_accessibility_error, Toast.LENGTH_SHORT);
                }
                // Stamped after the try/catch, so the time is recorded even when the settings
                // screen failed to open.
                App.accessibilitySettingsOpenTime = System.currentTimeMillis();
            }
        });
        Button forceStop = findViewById(R.id.bt_force_stop);
        forceStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A package: URI naming this app makes the details screen open on this app's
                    // own entry; failures are only logged, with no toast.
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            packageURI);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashHandler.logException(e);
                }
            }
        });
        helpRecycler = findViewById(R.id.recycler_help);
        helpAdapter = new HelpInfoAdapter(getBaseContext());
        helpRecycler.setAdapter(helpAdapter);
        // Both the adapter and the layout manager get the base context, not the activity itself.
        helpRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
    }
}
