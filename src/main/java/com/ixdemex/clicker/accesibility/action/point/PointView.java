/*
 * Shows one draggable target marker in an overlay window and holds an edit dialog for the click
 * point it stands for. The marker's window position lives in windowManagerParams, which touch
 * dragging updates and pushes through overlayManager. The click, draw and position getters read
 * the same params and add the status bar offset and the point's gravity. The edit dialog is built
 * once, refilled from mSimulateAction and mPoint before each showing, and on save writes the
 * fields back and calls ConfigSaveHelper to persist all current points. Action type and gravity
 * picks are held in mActionType and mGravity until save, and are written only for pro or trial
 * users.
 */
package com.ixdemex.clicker.accesibility.action.point;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.FeatureFlags;
import com.ixdemex.clicker.OverlayManager;
import com.ixdemex.clicker.R;
import com.ixdemex.clicker.accesibility.action.SimulateAction;
import com.ixdemex.clicker.billing.BillingManager;
import com.ixdemex.clicker.billing.TrialManager;
import com.ixdemex.clicker.customising.CustomisingManager;
import com.ixdemex.clicker.diagnostics.CrashHandler;
import com.ixdemex.clicker.save.ConfigSaveHelper;
import com.ixdemex.clicker.utils.ToastUtil;

/**
 * Every position getter, setCanDrag and dragging dereference windowManagerParams, so
 * setWindowManagerParams must be called before any of them.
 */
public class PointView extends FrameLayout {

    public SimulateAction getSimulateAction() {
        return mSimulateAction;
    }

    /**
     * The constructor always builds the dialog and sets dialogView, so after construction this
     * takes the updateView branch. A null action is stored but the dialog fields are not
     * refreshed.
     */
    public void setSimulateAction(SimulateAction mSimulateAction) {
        this.mSimulateAction = mSimulateAction;
        if (mSimulateAction != null) {
            if (dialogView != null) {
                updateView();
            } else {
                initEditDialog();
            }
        }
    }

    /**
     * A null point is ignored, so mPoint keeps its last value. Otherwise the dialog fields are
     * refilled from the new point.
     */
    public void setPoint(Point mPoint) {
        if (mPoint != null) {
            this.mPoint = mPoint;
            if (dialogView != null) {
                updateView();
            } else {
                initEditDialog();
            }
        }
    }

    public interface OnDragListener {
        void onDrag(int x, int y);
    }

    private static final String TAG = "PointView";

    /**
     * Measured once, lazily, from the top of the visible display frame, and added to y in the
     * getters. isStatusBarHeightGet stops any retry, so a first reading of 0 stays 0.
     */
    protected int statusBarHeight;
    protected boolean isStatusBarHeightGet;
    private View mView;
    protected ImageView mImageView;
    protected TextView mTvIndex;
    protected View.OnClickListener mClickListener;
    public Point mPoint;
    protected float x, y;//当前的坐标
    protected float mTouchX, mTouchY;//触摸点的坐标
    /**
     * Raw finger position at ACTION_DOWN, less the status bar, used to tell a tap from a drag on
     * release.
     */
    protected float mStartX, mStartY;
    /**
     * Time of the last press or of the last move over 10 px. 0 means no touch is in progress, and
     * the delayed long-press checks then do nothing.
     */
    public long mTouchStart = 0;
    protected Handler handler = new Handler();
    protected AlertDialog mEditDialog;
    protected View dialogView;
    public SimulateAction mSimulateAction;
    /**
     * Pending choices from the pickers, reset by updateView and copied to the action and point
     * only when the dialog is saved.
     */
    protected int mActionType;
    public int mGravity;
    /**
     * Track which of the two dialog sections is expanded. The click listener keeps at most one of
     * them open.
     */
    boolean isGeneralSettingEditing = false;
    boolean isAdvancedSettingEditing = false;
    protected boolean mCanDrag = true;
    private OnDragListener onDragListener;

    private OverlayManager overlayManager;
    private WindowManager.LayoutParams windowManagerParams;

    /**
     * inflate with a root attaches the layout to this view and returns that root, so mView is this
     * PointView. mPoint is created before initEditDialog, so the first fill shows the point's
     * values and App defaults, because mSimulateAction is still null.
     */
    public PointView(Context context, OverlayManager overlayManager) {
        super(context);
        mView = LayoutInflater.from(context).inflate(R.layout.point_view, this);
        mImageView = mView.findViewById(R.id.iv_target);
        mTvIndex = mView.findViewById(R.id.tv_index);
        refreshViewSize();
        this.overlayManager = overlayManager;
        mPoint = new Point();
        initEditDialog();

        // Setting the listener here only stores it in mClickListener, because setOnClickListener
        // is overridden. It then fires from onTouchEvent on a short tap. With any other
        // editAction, editing is reached only through the long-press check.
        if (App.editAction == App.clickAction) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doEdit();
                }
            });
        }
    }

    /**
     * Does nothing while the marker is locked or the feature flag is off. updateView runs before
     * show so the fields show the current action and point, not text left from an earlier
     * cancelled edit.
     */
    protected void doEdit() {
        if (!mCanDrag || !FeatureFlags.clickPointEditEnabled) {
            return;
        }
        if (mEditDialog != null) {
            try {
                updateView();
                mEditDialog.show();
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager mWindowManager = (WindowManager) mEditDialog.getContext().getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.getDefaultDisplay().getMetrics(dm);
                int mScreenWidth = dm.widthPixels;
                int mScreenHeight = dm.heightPixels;
                Log.d("tttt", "mScreenWidth "+mScreenWidth+" mScreenHeight "+mScreenHeight);
                // In landscape, where height is less than width, the dialog content is limited to
                // half the screen height. For example, on a 2340x1080 display the content view
                // becomes 540 px tall.
                if(mScreenHeight<mScreenWidth){
                    WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
                    dialogParams.copyFrom(mEditDialog.getWindow().getAttributes());
                    dialogParams.flags |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
                    if(layoutParams!=null){
                        layoutParams.height = (int) (mScreenHeight*0.5);
                        dialogView.setLayoutParams(layoutParams);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Gives the marker image a square side of CustomisingManager.getPointSize(). The same size is
     * used by the getters to find the marker's centre and corners, so call this after the size
     * setting changes to keep the drawn marker and the tap points in step.
     */
    public void refreshViewSize() {
        if (mImageView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            layoutParams.height = CustomisingManager.getPointSize();
            layoutParams.width = CustomisingManager.getPointSize();
            mImageView.setLayoutParams(layoutParams);
            mView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Fills the dialog from mSimulateAction and mPoint. When either is null, its fields fall back
     * to the defaults below. Random distance, action type and gravity views may be absent from the
     * layout, so they are null-checked.
     */
    protected void updateView() {
        if (dialogView != null) {
            EditText etDelay = dialogView.findViewById(R.id.et_delay);
            EditText etTouchDuration = dialogView.findViewById(R.id.et_touch_duration);
            EditText etActiveTimes = dialogView.findViewById(R.id.et_active_times);
            EditText etRandomDistance = dialogView.findViewById(R.id.et_random_distance);
            TextView tvActionTypeSelect = dialogView.findViewById(R.id.tv_action_type_selected);
            TextView tvGravitySelect = dialogView.findViewById(R.id.tv_gravity_selected);

            // The pending picks are reset on every refill, so an unsaved choice from a cancelled
            // edit is discarded the next time the dialog opens.
            mGravity = Point.GRAVITY_CENTER;
            mActionType = 0;

            int delay = 0, duration = 0, count = 0, actionType = 0, randomDistance = 0, gravity = 0;

            if (mSimulateAction != null) {
                delay = mSimulateAction.delay;
                duration = mSimulateAction.duration;
                count = mSimulateAction.count;
                actionType = mSimulateAction.getType();
                mActionType = mSimulateAction.getType();
            }
            if (mPoint != null) {
                randomDistance = mPoint.randomDistance;
                gravity = mPoint.gravity;
                mGravity = mPoint.gravity;
            }
            Log.d("PointView", "delay " + delay);
            Log.d("PointView", "duration " + duration);
            Log.d("PointView", "count " + count);
            Log.d("PointView", "randomDistance " + randomDistance);

            // Zero or negative stored values show a default instead. For example, a stored count
            // of 0 shows 1, and a delay of -5 shows App.defaultDelay.
            if (delay <= 0) {
                delay = App.defaultDelay;
            }
            if (duration <= 0) {
                duration = App.defaultDuration;
            }
            if (count <= 0) {
                count = 1;
            }
            if (randomDistance <= 0) {
                randomDistance = App.defaultRandomDistance;
            }

            etDelay.setText(String.valueOf(delay));
            etTouchDuration.setText(String.valueOf(duration));
            etActiveTimes.setText(String.valueOf(count));
            if (etRandomDistance != null) {
                etRandomDistance.setText(String.valueOf(randomDistance));
            }
            if (tvActionTypeSelect != null) {
                tvActionTypeSelect.setText(getActionTypeText(actionType));
            }
            if (tvGravitySelect != null) {
                tvGravitySelect.setText(getGravityTypeText(gravity));
            }
        }
    }

    /**
     * Type 4 maps to the back text, 3 to home and 5 to notification. Any other value, 0 included,
     * shows the click text.
     */
    final String getActionTypeText(int actionType) {
        String actionTypeText = getContext().getResources().getString(R.string.text_action_type_click);
        switch (actionType) {
            case 4:
                actionTypeText = getContext().getResources().getString(R.string.text_action_type_back);
                break;
            case 3:
                actionTypeText = getContext().getResources().getString(R.string.text_action_type_home);
                break;
            case 5:
                actionTypeText = getContext().getResources().getString(R.string.text_action_type_notification);
                break;
        }
        return actionTypeText;
    }

    /**
     * The four corner constants get their own text. Center and any unknown value show the center
     * text.
     */
    protected String getGravityTypeText(int gravity) {
        String gravityText = getContext().getResources().getString(R.string.text_gravity_center);
        switch (gravity) {
            case Point.GRAVITY_BOTTOM_LEFT:
                gravityText = getContext().getResources().getString(R.string.text_gravity_bottom_left);
                break;
            case Point.GRAVITY_BOTTOM_RIGHT:
                gravityText = getContext().getResources().getString(R.string.text_gravity_bottom_right);
                break;
            case Point.GRAVITY_TOP_LEFT:
                gravityText = getContext().getResources().getString(R.string.text_gravity_top_left);
                break;
            case Point.GRAVITY_TOP_RIGHT:
                gravityText = getContext().getResources().getString(R.string.text_gravity_top_right);
                break;
        }
        return gravityText;
    }

    /**
     * Builds the dialog view, its collapsible sections, the pickers and the Save and Cancel
     * buttons, and sets the dialog's window type. It is called again by the setters only when
     * dialogView is null.
     */
    protected void initEditDialog() {
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.point_edit_view, null);

        final ConstraintLayout generalSetting = dialogView.findViewById(R.id.cl_general_setting);
        final ConstraintLayout generalSettingTitle = dialogView.findViewById(R.id.cl_general_setting_title);
        final ConstraintLayout advancedSetting = dialogView.findViewById(R.id.cl_advanced_setting);
        final ConstraintLayout advancedSettingTitle = dialogView.findViewById(R.id.cl_advanced_setting_title);

        final EditText etDelay = dialogView.findViewById(R.id.et_delay);
        final EditText etTouchDuration = dialogView.findViewById(R.id.et_touch_duration);
        final EditText etActiveTimes = dialogView.findViewById(R.id.et_active_times);
        final EditText etRandomDistance = dialogView.findViewById(R.id.et_random_distance);

        boolean isAdvancedEnabled = false;

        // The advanced section, with action type and gravity, is offered only to pro or trial
        // users. The check runs when the dialog is built, so a change of status shows up only
        // after the dialog is rebuilt.
        if (BillingManager.getInstance().isProUser() ||
                TrialManager.getInstance().isTrialActive()) {
            isAdvancedEnabled = true;
        }

        if (advancedSettingTitle != null) {
            if (isAdvancedEnabled) {
                advancedSettingTitle.setVisibility(VISIBLE);
            } else {
                advancedSettingTitle.setVisibility(GONE);
            }
        }

        // Without advanced access the general section starts expanded, and its flag is set so the
        // first tap on its title collapses it.
        if (!isAdvancedEnabled) {
            generalSetting.setVisibility(VISIBLE);
            isGeneralSettingEditing = true;
            if (advancedSetting != null) {
                advancedSetting.setVisibility(GONE);
            }
        }

        final View advancedGravity = dialogView.findViewById(R.id.cl_advanced_gravity);
        final View advancedActionType = dialogView.findViewById(R.id.cl_advanced_action_type);

        // Works as an accordion: opening one section collapses the other, and tapping an open
        // section's title closes it. The two picker rows open their own single-choice dialogs.
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cl_advanced_setting_title:
                        if (generalSetting != null && advancedSettingTitle != null) {
                            if (isAdvancedSettingEditing) {
                                advancedSetting.setVisibility(GONE);
                                isAdvancedSettingEditing = false;
                            } else {
                                advancedSetting.setVisibility(VISIBLE);
                                if (isGeneralSettingEditing) {
                                    generalSetting.setVisibility(GONE);
                                    isGeneralSettingEditing = false;
                                }
                                isAdvancedSettingEditing = true;
                            }
                        }
                        break;
                    case R.id.cl_general_setting_title:
                        if (generalSetting != null && advancedSettingTitle != null) {
                            if (isGeneralSettingEditing) {
                                generalSetting.setVisibility(GONE);
                                isGeneralSettingEditing = false;
                            } else {
                                generalSetting.setVisibility(VISIBLE);
                                if (isAdvancedSettingEditing) {
                                    advancedSetting.setVisibility(GONE);
                                    isAdvancedSettingEditing = false;
                                }
                                isGeneralSettingEditing = true;
                            }
                        }
                        break;
                    case R.id.cl_advanced_action_type:
                        showActionTypeDialog();
                        break;
                    case R.id.cl_advanced_gravity:
                        showGravityDialog();
                        break;
                }
            }
        };

        if (generalSettingTitle != null) {
            generalSettingTitle.setOnClickListener(clickListener);
        }
        if (advancedSettingTitle != null) {
            advancedSettingTitle.setOnClickListener(clickListener);
        }
        if (advancedActionType != null) {
            advancedActionType.setOnClickListener(clickListener);
        }
        if (advancedGravity != null) {
            advancedGravity.setOnClickListener(clickListener);
        }

        // Fills the fields before the builder takes the view. The listeners above read only the
        // pending fields, so their order does not matter.
        updateView();
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
        alert.setMessage(R.string.click_edit_title)
                .setView(dialogView)
                .setPositiveButton(R.string.click_edit_button_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty fields save the defaults, and an empty count saves 1. Text that is
                        // not a number or is out of int range makes Integer.valueOf throw. Fields
                        // assigned before that stay changed, the save call below is skipped, and a
                        // toast tells the user that a value was not taken.
                        if (mPoint == null) {
                            mPoint = new Point();
                        }
                        try {
                            String delayString = etDelay.getText().toString();
                            if (TextUtils.isEmpty(delayString)) {
                                mSimulateAction.delay = App.defaultDelay;
                            } else {
                                mSimulateAction.delay = Integer.valueOf(delayString);
                            }

                            String durationString = etTouchDuration.getText().toString();
                            // The gesture length cap comes from the accessibility
                            // GestureDescription API. A longer duration is clamped to it, and the
                            // user is shown the same toast as for bad input, but the save still
                            // goes ahead.
                            long maxDuration = android.accessibilityservice.GestureDescription.getMaxGestureDuration();
                            if (TextUtils.isEmpty(durationString)) {
                                mSimulateAction.duration = App.defaultDuration;
                            } else {
                                mSimulateAction.duration = Integer.valueOf(durationString);
                            }
                            if (mSimulateAction.duration > maxDuration) {
                                Log.d(TAG, "maxDuration = " + maxDuration);
                                try {
                                    mSimulateAction.duration = (int) maxDuration;
                                } catch (Exception e) {
                                    CrashHandler.logException(e);
                                    mSimulateAction.duration = 60000;
                                }
                                ToastUtil.showResource(getContext(), R.string.save_save_inappropriate_value, Toast.LENGTH_SHORT);
                            }

                            String countString = etActiveTimes.getText().toString();
                            if (TextUtils.isEmpty(countString)) {
                                mSimulateAction.count = 1;
                            } else {
                                mSimulateAction.count = Integer.valueOf(countString);
                            }

                            if (etRandomDistance != null) {
                                String randomDistanceString = etRandomDistance.getText().toString();
                                if (TextUtils.isEmpty(randomDistanceString)) {
                                    mPoint.randomDistance = App.defaultRandomDistance;
                                } else {
                                    mPoint.randomDistance = Integer.valueOf(randomDistanceString);
                                }
                            }

                            // The same access check as when building the dialog. Without it the
                            // action type and gravity picked in the pickers are not applied, and
                            // the stored values are kept.
                            if (BillingManager.getInstance().isProUser() ||
                                    TrialManager.getInstance().isTrialActive()) {
                                mSimulateAction.setType(mActionType);
                                mPoint.gravity = mGravity;
                            }

                            // Persists every current point, not only this one, so it runs only
                            // after all fields parsed without error.
                            ConfigSaveHelper.saveCurrentPoints(getContext());
                        } catch (Exception e) {
                            CrashHandler.logException(e);
                            e.printStackTrace();
                            ToastUtil.showResource(getContext(), R.string.save_save_inappropriate_value, Toast.LENGTH_SHORT);
                        }
                    }
                }).setNegativeButton(R.string.click_edit_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mEditDialog = alert.create();
        // The dialog is given the overlay window type so it can show over other apps like the
        // marker. Android O and later require TYPE_APPLICATION_OVERLAY, and earlier versions use
        // TYPE_SYSTEM_ALERT.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mEditDialog.getWindow().setType(windowType);
        /**点击屏幕其他地方会关闭窗口**/
        mEditDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Inverse of the mapping in showActionTypeDialog: type 4 gives position 1, 3 gives 2, 5 gives
     * 3, and anything else, or a null action, gives 0.
     */
    private int getActionTypeIndexByType(SimulateAction simulateAction) {
        int actionTypeIndex = 0;
        if (simulateAction != null) {
            switch (simulateAction.getType()) {
                case 4:
                    actionTypeIndex = 1;
                    break;
                case 3:
                    actionTypeIndex = 2;
                    break;
                case 5:
                    actionTypeIndex = 3;
                    break;
            }
        }
        return actionTypeIndex;
    }

    final void showActionTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
        builder.setTitle(R.string.text_control_panel_size_title);
        // The list opens with the row for the current saved type checked. The pending mActionType
        // is not used, so a choice made earlier in the same edit is not shown as checked.
        builder.setSingleChoiceItems(R.array.text_action_type_options, getActionTypeIndexByType(mSimulateAction), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick " + which);
                dialog.dismiss();
                if (mSimulateAction != null) {
                    // List position to type: 0 click, 1 back (4), 2 home (3), 3 notification (5).
                    // This matches the order getActionTypeIndexByType assumes for
                    // text_action_type_options. Only the pending value and its label change here.
                    switch (which) {
                        case 0:
                            mActionType = 0;
                            break;
                        case 1:
                            mActionType = 4;
                            break;
                        case 2:
                            mActionType = 3;
                            break;
                        case 3:
                            mActionType = 5;
                            break;
                    }
                    TextView tvActionTypeSelect = dialogView.findViewById(R.id.tv_action_type_selected);
                    if (tvActionTypeSelect != null) {
                        tvActionTypeSelect.setText(getActionTypeText(mActionType));
                    }
                } else {
                    Log.e(TAG, "mSimulateAction = null !!");
                }
            }
        });
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        AlertDialog alert = builder.create();
        alert.getWindow().setType(windowType);
        alert.show();
    }

    /**
     * Gravity to list position: top-left 1, top-right 2, bottom-left 3, bottom-right 4, and
     * center, unknown or a null point 0. This must match the order of text_gravity_options.
     */
    private int getGravitySelectIndexByType(Point point) {
        int gravityIndex = 0;
        if (point != null) {
            switch (point.gravity) {
                case Point.GRAVITY_BOTTOM_LEFT:
                    gravityIndex = 3;
                    break;
                case Point.GRAVITY_BOTTOM_RIGHT:
                    gravityIndex = 4;
                    break;
                case Point.GRAVITY_TOP_LEFT:
                    gravityIndex = 1;
                    break;
                case Point.GRAVITY_TOP_RIGHT:
                    gravityIndex = 2;
                    break;
            }
        }
        return gravityIndex;
    }

    public void showGravityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
        builder.setTitle(R.string.text_control_panel_size_title);
        builder.setSingleChoiceItems(R.array.text_gravity_options, getGravitySelectIndexByType(mPoint), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick " + which);
                dialog.dismiss();
                // The inverse of getGravitySelectIndexByType. Like the action picker, it changes
                // only mGravity and the label until Save is pressed.
                switch (which) {
                    case 0:
                        mGravity = Point.GRAVITY_CENTER;
                        break;
                    case 1:
                        mGravity = Point.GRAVITY_TOP_LEFT;
                        break;
                    case 2:
                        mGravity = Point.GRAVITY_TOP_RIGHT;
                        break;
                    case 3:
                        mGravity = Point.GRAVITY_BOTTOM_LEFT;
                        break;
                    case 4:
                        mGravity = Point.GRAVITY_BOTTOM_RIGHT;
                        break;
                }
                TextView tvGravitySelect = dialogView.findViewById(R.id.tv_gravity_selected);
                if (tvGravitySelect != null) {
                    tvGravitySelect.setText(getGravityTypeText(mGravity));
                }
            }
        });
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        AlertDialog alert = builder.create();
        alert.getWindow().setType(windowType);
        alert.show();
    }

    /**
     * 是否可移动
     */
    public boolean isCanDrag() {
        return mCanDrag;
    }

    /**
     * Switches the overlay window between an editable state and a pass-through one. Clickable is
     * restored only in the click edit mode, matching where the constructor installs the click
     * listener.
     */
    public void setCanDrag(boolean mCanDrag) {
        this.mCanDrag = mCanDrag;
        if (this.mCanDrag) {
            if (App.editAction == App.clickAction) {
                PointView.this.setClickable(true);
            }
            // Editable: the window takes touches on itself but not focus. Because it is not touch
            // modal, touches outside the marker reach the windows behind it.
            windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            PointView.this.setClickable(false);
            // Locked: FLAG_NOT_TOUCHABLE sends every touch to whatever is below, so the marker
            // can't be dragged or tapped.
            windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // New flags take effect only when the params are pushed to the window again through
        // overlayManager.
        overlayManager.refreshView(PointView.this, windowManagerParams);
    }

    /**
     * Switches the marker between its normal and action image, for example to show which point is
     * running.
     */
    public void setActionView(boolean isAction) {
        if (isAction) {
            mImageView.setImageResource(R.drawable.target_action);
        } else {
            mImageView.setImageResource(R.drawable.target);
        }
    }

    public void setIndex(int index) {
        mTvIndex.setText(String.valueOf(index));
    }

    /**
     * 自定义设置控件图片显示
     */
    public void setCusImageResource(int resId) {
        mImageView.setImageResource(resId);

    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    public WindowManager.LayoutParams getWindowManagerParams() {
        return windowManagerParams;
    }

    public void setWindowManagerParams(WindowManager.LayoutParams wmParams) {
        this.windowManagerParams = wmParams;
    }

    /**
     * 获取按键中心点
     */
    public Point getDrawPoint() {
        // Centre of the marker on screen. For example, params at (100, 200), point size 80 and a
        // status bar of 24 give (140, 264). With App.ignoreStatusBar set, no offset is measured or
        // added.
        if (statusBarHeight <= 0 && !isStatusBarHeightGet && !App.ignoreStatusBar) {
            Rect frame = new Rect();
            this.getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
            isStatusBarHeightGet = true;//只获取一次
        }
        int deltaY = App.ignoreStatusBar ? 0 : statusBarHeight;
        Point point = new Point();
        point.x = windowManagerParams.x + CustomisingManager.getPointSize() / 2;
        point.y = deltaY + windowManagerParams.y + CustomisingManager.getPointSize() / 2;

        return point;
    }

    /**
     * 获取执行点击操作的点
     */
    public Point getClickPoint() {
        // Where the tap lands. It starts at the centre as in getDrawPoint, then the point's
        // gravity can move it to a corner, and the random distance is copied onto the result.
        if (statusBarHeight <= 0 && !isStatusBarHeightGet && !App.ignoreStatusBar) {
            Rect frame = new Rect();
            this.getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
            isStatusBarHeightGet = true;//只获取一次
        }
        int deltaY = App.ignoreStatusBar ? 0 : statusBarHeight;
        Point point = new Point();
        point.x = windowManagerParams.x + CustomisingManager.getPointSize() / 2;
        point.y = windowManagerParams.y + CustomisingManager.getPointSize() / 2 + deltaY;

        if (mPoint != null) {
            point.randomDistance = mPoint.randomDistance;
            // Corners reuse the same origin. For example, with params (100, 200), size 80 and
            // offset 24, top-right gives (180, 224) and bottom-left gives (100, 304).
            if (mPoint.gravity == Point.GRAVITY_TOP_LEFT) {
                point.x = windowManagerParams.x;
                point.y = windowManagerParams.y + deltaY;
            } else if (mPoint.gravity == Point.GRAVITY_TOP_RIGHT) {
                point.x = windowManagerParams.x + CustomisingManager.getPointSize();
                point.y = windowManagerParams.y + deltaY;
            } else if (mPoint.gravity == Point.GRAVITY_BOTTOM_LEFT) {
                point.x = windowManagerParams.x;
                point.y = windowManagerParams.y + deltaY + CustomisingManager.getPointSize();
            } else if (mPoint.gravity == Point.GRAVITY_BOTTOM_RIGHT) {
                point.x = windowManagerParams.x + CustomisingManager.getPointSize();
                point.y = windowManagerParams.y + deltaY + CustomisingManager.getPointSize();
            }
        }
        return point;
    }

    /**
     * The raw window origin, with no status bar offset and no size added, so the point can be
     * placed back at the same params later.
     */
    public Point getPositionPoint() {
        Point point = new Point();
        point.x = windowManagerParams.x;
        point.y = windowManagerParams.y;
        if (mPoint != null) {
            point.randomDistance = mPoint.randomDistance;
        }
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The offset is measured here as well, so dragging uses the same value as the getters even
        // before either is called.
        if (statusBarHeight <= 0 && !isStatusBarHeightGet && !App.ignoreStatusBar) {
            Rect frame = new Rect();
            this.getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
            isStatusBarHeightGet = true;//只获取一次
        }
        x = event.getRawX();
        // Raw screen y less the status bar, in the same frame as the window y, so
        // updateViewPosition can subtract the in-view offset directly.
        y = event.getRawY() - statusBarHeight;

        Log.d(TAG, "event.getAction " + event.getAction());
        switch (event.getAction()) {
            // getX and getY are the grab offset inside the marker, which keeps the marker under
            // the finger at the same spot while dragging.
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getX();
                mTouchY = event.getY();
                mTouchStart = System.currentTimeMillis();

                mStartX = x;
                mStartY = y;
                // A long-press check runs 600 ms later. It opens the editor only if the finger is
                // still down, since ACTION_UP sets mTouchStart to 0, and more than 500 ms have
                // passed since the last reset, and only in the long-click edit mode.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTouchStart > 0) {
                            long duration = System.currentTimeMillis() - mTouchStart;
                            Log.d(TAG, "down duration " + duration+" "+App.editAction);
                            if (duration > 500 && App.editAction == App.longClickAction) {
                                doEdit();
                            }
                        }
                    }
                }, 600);
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                // Moving more than 10 px on either axis from the start restarts the long-press
                // clock. Each move posts another check that needs 550 ms. For example, down at 0
                // ms and a big move at 300 ms: the check at 600 ms sees 300 ms and skips, and the
                // move's check at 900 ms sees 600 ms and opens the editor if the finger is still
                // held.
                if (Math.abs(x - mStartX) > 10 || Math.abs(y - mStartY) > 10) {
                    mTouchStart = System.currentTimeMillis();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTouchStart > 0) {
                            long duration = System.currentTimeMillis() - mTouchStart;
                            Log.d(TAG, "move duration " + duration+" "+App.editAction);
                            if (duration > 550 && App.editAction == App.longClickAction) {
                                doEdit();
                            }
                        }
                    }
                }, 600);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateViewPosition();
                mTouchX = mTouchY = 0;
                // A release within 5 px of the press on both axes counts as a tap, even after a
                // long hold. The measure is from the press point, so a drag that returns to its
                // start also counts.
                if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                }
                // Clearing this cancels every pending long-press check, because each one tests for
                // a value above 0.
                mTouchStart = 0;
                break;
        }
        // Every event is consumed so that this method alone decides taps and drags, and the view's
        // default click handling never runs.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    protected void updateViewPosition() {
        if (mCanDrag) {
            // The window origin is the finger less the grab offset. For example, a grab at (30,
            // 30) and a finger at raw (500, 700) with a 24 px status bar puts the window at (470,
            // 646).
            windowManagerParams.x = (int) (x - mTouchX);
            windowManagerParams.y = (int) (y - mTouchY);
            overlayManager.refreshView(PointView.this, windowManagerParams);
        }
    }
}
