/*
 * Runs a settings screen with three rows: click point size, control panel size and language. Each
 * row opens a single-choice dialog preselected from CustomisingManager. A size choice is resolved
 * to pixels from the dimension array at the chosen position and saved through CustomisingManager.
 * It is then sent to FloatingService as a start command carrying an action string and the new
 * size. A language choice is saved, may restart this activity and is logged as an analytics event.
 */
package com.ixdemex.clicker.customising;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.BaseActivity;
import com.ixdemex.clicker.FloatingService;
import com.ixdemex.clicker.R;
import com.ixdemex.clicker.diagnostics.CrashHandler;
import com.ixdemex.clicker.utils.LanguageUtils;

public class CustomisingActivity extends BaseActivity {
    LinearLayout pointSizeLayout, controlPanelSizeLayout, languageSelectLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customising);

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

    private void initViews() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the Up arrow that onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //main layout init
        pointSizeLayout = findViewById(R.id.ll_click_point_size);
        controlPanelSizeLayout = findViewById(R.id.ll_control_panel_size);
        languageSelectLayout = findViewById(R.id.ll_language_select);

        // One listener serves all three rows and dispatches on the clicked view's id. It is
        // attached to the rows at the end of initViews.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    //1. click point size item
                    case R.id.ll_click_point_size:
                        AlertDialog.Builder builder = new AlertDialog.Builder(CustomisingActivity.this, R.style.AlertDialogCustom);
                        builder.setTitle(R.string.text_click_point_size_title);

                        // The saved index preselects a radio item. The label array and
                        // dimen_click_point_sizes are read at the same position, so the two arrays
                        // must stay the same length and order.
                        int position = CustomisingManager.getPointSelectIndex();
                        builder.setSingleChoiceItems(R.array.text_click_point_sizes, position, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int selected) {
                                // The typed array holds references to dimension resources, and the
                                // loop copies out their ids so the one at the chosen position can
                                // be resolved to pixels. For example, choosing 2 resolves the
                                // third entry.
                                TypedArray a = getResources().obtainTypedArray(R.array.dimen_click_point_sizes);
                                int size = a.length();
                                int[] ids = new int[size];
                                for (int i = 0; i < size; i++) {
                                    ids[i] = a.getResourceId(i, 0);
                                }
                                // The ids are copied out before the typed array is recycled,
                                // because it must not be read after recycle.
                                a.recycle();
                                CustomisingManager.setPointSize(getResources().getDimensionPixelSize(ids[selected]));
                                CustomisingManager.setPointSelectIndex(selected);

                                //communications
                                Intent intent = new Intent(getBaseContext(), FloatingService.class);
                                // The extras tell FloatingService which view to resize. The size
                                // is read back from CustomisingManager, so it is the pixel value
                                // just stored.
                                intent.putExtra("action", "set_point_view_size");
                                intent.putExtra("view_size", CustomisingManager.getPointSize());
                                startService(intent);

                                dialogInterface.dismiss();
                            }
                        });

                        builder.create().show();

                        break;

                    //2. control panel size
                    case R.id.ll_control_panel_size:
                        builder = new AlertDialog.Builder(CustomisingActivity.this, R.style.AlertDialogCustom);
                        builder.setTitle(R.string.text_control_panel_size_title);

                        position = CustomisingManager.getControlSelectIndex();
                        builder.setSingleChoiceItems(R.array.text_control_panel_sizes, position, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int selected) {
                                TypedArray a = getResources().obtainTypedArray(R.array.dimen_control_panel_sizes);
                                int size = a.length();
                                int[] ids = new int[size];
                                for (int i = 0; i < size; i++) {
                                    ids[i] = a.getResourceId(i, 0);
                                }
                                a.recycle();

                                // The index is stored before the size for a reason.
                                // setControlPanelSize recomputes the padding, which reads the
                                // control index back from preferences. The index must therefore be
                                // written first for the padding to match the new choice.
                                CustomisingManager.setControlSelectIndex(selected);
                                CustomisingManager.setControlPanelSize(getResources().getDimensionPixelSize(ids[selected]));

                                //communication
                                Intent intent = new Intent(getBaseContext(), FloatingService.class);
                                // This uses the same action-plus-size extras as the point case,
                                // with an action string naming the control panel.
                                intent.putExtra("action", "set_control_panel_view_size");
                                intent.putExtra("view_size", CustomisingManager.getControlPanelSize());
                                startService(intent);

                                dialogInterface.dismiss();
                            }
                        });

                        builder.create().show();

                        break;

                    //3. language select
                    case R.id.ll_language_select:
                        builder = new AlertDialog.Builder(CustomisingActivity.this, R.style.AlertDialogCustom);
                        builder.setTitle(R.string.text_language_select_title);

                        // The stored language index preselects the dialog. recordedPosition keeps
                        // a final copy so the inner listener can tell whether the choice changed.
                        position = CustomisingManager.getLanguage();
                        final int recordedPosition = position;
                        builder.setSingleChoiceItems(R.array.text_language_options, position, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, int selected) {
                                try {
                                    CustomisingManager.setLanguageIndex(selected);
                                    // The choice is saved and the dialog dismissed before any
                                    // restart is triggered below.
                                    dialogInterface.dismiss();

                                    //check support
                                    if (!LanguageUtils.isLanguageSupported(App.getInstance(), selected)) {
                                        //default
                                        LanguageUtils.restartActivity(CustomisingActivity.this);
                                    } else {
                                        // An unsupported language always restarts the activity. A
                                        // supported one restarts it only if it differs from the
                                        // selection shown when the dialog opened, so re-picking
                                        // the current language does nothing visible.
                                        if (selected != recordedPosition) {
                                            //restart activity
                                            LanguageUtils.restartActivity(CustomisingActivity.this);
                                        }
                                    }

                                    //event tracker start
                                    Bundle bundle = new Bundle();
                                    // The analytics event records the chosen index as a string and
                                    // the locale reported after the choice was saved.
                                    bundle.putString("item_id", "customizing_language");
                                    bundle.putString("item_name", "customizing_language");
                                    bundle.putString("value", "" + selected);
                                    bundle.putString("location", "" + LanguageUtils.getLocale(App.getInstance()));
                                    App.getInstance().getAnalytics().logEvent("select_content", bundle);
                                    //event tracker end
                                } catch (Exception e) {
                                    // Any exception from saving, restarting or logging is passed
                                    // to CrashHandler and not rethrown out of the dialog callback.
                                    CrashHandler.logException(e);
                                }
                            }
                        });

                        builder.create().show();

                        break;
                }
            }
        };

        //add click listener for items
        pointSizeLayout.setOnClickListener(onClickListener);
        controlPanelSizeLayout.setOnClickListener(onClickListener);
        languageSelectLayout.setOnClickListener(onClickListener);
    }
}
