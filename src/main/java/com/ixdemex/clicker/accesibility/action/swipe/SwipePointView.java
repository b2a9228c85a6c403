/*
 * Draggable handle for one end of a swipe, drawn as a start or end marker according to its type.
 * Touch events move the handle and push its draw point into the shared SwipeCanvasView, so the
 * connecting line follows the finger. A short tap goes to the click listener, and a press held
 * still opens an edit dialog for delay, duration, count and gravity. setSwipeComb builds that
 * dialog, doEdit refreshes and shows it, and its save button writes the fields into
 * mSimulateAction and mPoint, then persists them through ConfigSaveHelper.
 */
package com.ixdemex.clicker.accesibility.action.swipe;

import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.FeatureFlags;
import com.ixdemex.clicker.OverlayManager;
import com.ixdemex.clicker.R;
import com.ixdemex.clicker.accesibility.action.point.Point;
import com.ixdemex.clicker.accesibility.action.point.PointView;
import com.ixdemex.clicker.diagnostics.CrashHandler;
import com.ixdemex.clicker.save.ConfigSaveHelper;
import com.ixdemex.clicker.utils.ToastUtil;

public class SwipePointView extends PointView {
	/**
	 * Stays -1 until setIndex runs. It keys this swipe's line in the canvas, so the start and end
	 * handles of one swipe must carry the same index.
	 */
	private int index = -1;
	private int type = TYPE_START_POINT;

	/**
	 * In the canvas, TYPE_START_POINT selects slot 0 of the point pair, and any other value,
	 * including TYPE_END_POINT, selects slot 1.
	 */
	public static final int TYPE_START_POINT = 1;
	public static final int TYPE_END_POINT = 2;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public SwipePointView(Context context, OverlayManager overlayManager) {
		super(context, overlayManager);
	}
	
	/**
	 * Receives this handle's draw point on every move and release. It must be set before the
	 * handle is touched, because onTouchEvent uses it without a null check.
	 */
	private SwipeCanvasView swipeCanvasView;
	public void setSwipeCanvasView(SwipeCanvasView swipeCanvasView) {
		this.swipeCanvasView = swipeCanvasView;
	}
	
	private SwipeComb swipeComb = null;
	
	public SwipeComb getSwipeComb() {
		return swipeComb;
	}

	public void setSwipeComb(SwipeComb swipeComb) {
		this.swipeComb = swipeComb;
		// Each call inflates and builds a fresh edit dialog. Until the handle joins a SwipeComb,
		// dialog stays null and doEdit does nothing.
		initEditDialog();
	}
	@Override
	public void setIndex(int index) {
		// The label is a type letter followed by the index. With index 3, an end handle shows "E3"
		// and any other type shows "S3", so setType has to run first.
		String desc = "S" + index;
		if(type == TYPE_END_POINT) {
			desc = "E" + index;
		}

		mTvIndex.setText(desc);
		this.index = index;
	}
	
	@Override
	public void setActionView(boolean isSelected) {
		// Start handles use the target drawables and end handles the swipe_end ones. isSelected
		// picks the action variant of that pair.
		int actionId = R.drawable.target_action;
		int defId = R.drawable.target;
		if(type == TYPE_END_POINT) {
			actionId = R.drawable.swipe_end_action;
			defId = R.drawable.swipe_end;
		}
		if(isSelected) {
			mImageView.setImageResource(actionId);
		} else {
			mImageView.setImageResource(defId);
		}
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The status bar height is read once, from the top of the visible window frame, and reused
		// for every later event. When App.ignoreStatusBar is set, the height keeps whatever value
		// it already had.
		if(statusBarHeight <= 0 && !isStatusBarHeightGet
				&& !App.ignoreStatusBar) {
	        Rect frame = new Rect();
	        this.getWindowVisibleDisplayFrame(frame);
	        statusBarHeight = frame.top;
	        isStatusBarHeightGet = true;
		}
		Log.d("SwipeView", "onTouchEvent statusBarHeight " + statusBarHeight);
        x = event.getRawX();  
        // Raw screen coordinates are shifted up by the status bar height. A touch at raw y 300
        // under a 75-pixel bar gives y 225.
        y = event.getRawY() - statusBarHeight;

        Log.d("SwipeView", "event.getAction " + event.getAction());
        switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN: 
            //捕获手指触摸按下动作  
        	mTouchX = event.getX();
            mTouchY = event.getY();  
            // mTouchStart doubles as the press-active flag. A non-zero value means a press is in
            // progress and marks when its long-press clock last started.
            mTouchStart = System.currentTimeMillis(); 
            mStartX = x;
            mStartY = y;
            // a long press opens the edit dialog
            handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Up and cancel set mTouchStart to 0, so a check that fires after release does
					// nothing. For a press held still from 0 ms, this check runs at about 600 ms,
					// and 600 is over the 500 ms limit.
					if(mTouchStart > 0) {
						long duration = System.currentTimeMillis() - mTouchStart;
						Log.d("SwipeView", "duration " + duration + " " + App.editAction);
						if(duration > 500
								&& App.editAction == App.longClickAction) {
							doEdit();
						}
					}
				}
			}, 600);
            break;  
        case MotionEvent.ACTION_MOVE:  
            //捕获手指触摸移动动作  
            updateViewPosition();  

            //只要移动，不认为是操作
            if(Math.abs(x - mStartX) > 10
            		|| Math.abs(y - mStartY) > 10) {
            	// A move more than 10 pixels from the down point on either axis restarts the
            	// long-press clock. mStartX and mStartY are not updated, so once a drag passes 40
            	// pixels, every later move event resets the clock again.
            	mTouchStart = System.currentTimeMillis();
            }
            
            // Sending the new draw point on each move makes the canvas redraw the line under the
            // finger while dragging.
            swipeCanvasView.setPointOfType(index, type, getDrawPoint());
            
            // Each move posts its own check. When the finger rests after a drag, the check posted
            // with the last reset runs 600 ms later, which is over 550 ms, so holding still after
            // dragging also opens the dialog.
            handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mTouchStart > 0) {
						long duration = System.currentTimeMillis() - mTouchStart;
						Log.d("SwipeView", "duration " + duration + " " + App.editAction);
						if(duration > 550
								&& App.editAction == App.longClickAction) {
							doEdit();
						}
					}
				}
			}, 600);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            //捕获手指触摸离开动作  
        	updateViewPosition();
        	swipeCanvasView.setPointOfType(index, type, getDrawPoint());
            mTouchY = mTouchX = 0;  
            // A release within 5 pixels of the down point on both axes counts as a tap, however
            // long the press lasted. Moving 3 pixels right and 4 down still calls the listener.
            if(Math.abs(x - mStartX) < 5
            		&& Math.abs(y - mStartY) < 5
            		&& mClickListener != null) {
        		mClickListener.onClick(this);
            }
            mTouchStart = 0;
            break;
    }  
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this handle through to the release.
        return true;
	}
	
	/**
	 * These flags track which settings section of the dialog is open. The title listener keeps at
	 * most one of them true.
	 */
	boolean generalSettingShown = false;
	boolean advancedSettingShown = false;
	/**
	 * initEditDialog builds this dialog and replaces it on each call, and doEdit shows whichever
	 * one is current.
	 */
	protected AlertDialog dialog;
	
	@Override
	protected synchronized void doEdit() {
		Log.d("SwipeView", "doEdit " + mCanDrag + " " + (dialog != null));
		
		// Editing needs both a draggable handle and the feature flag. A dialog already on screen
		// is left alone, and otherwise the fields are refreshed from the action just before
		// showing.
		if(mCanDrag && FeatureFlags.clickPointEditEnabled) {
					if(dialog != null) {
		        		if(!dialog.isShowing()) {
		        			updateView();
		        			try {
		        			    dialog.show();
		        			} catch (Exception e) {

		        			}
		        		}
		        	}
		}
	}
	
	@Override
	protected void updateView() {
		if(dialogView != null) {
        	EditText delayEdit = dialogView.findViewById(R.id.et_delay);
			EditText durationEdit = dialogView.findViewById(R.id.et_touch_duration);
        	EditText countEdit = dialogView.findViewById(R.id.et_active_times);
			TextView gravityTv = dialogView.findViewById(R.id.tv_gravity_selected);

        	int delay = 0;
        	int duration = 0;
        	int count = 0;
        	int gravity = 0;
        	// Reset to the centre so a missing point leaves centre selected.
        	mGravity = Point.GRAVITY_CENTER;

        	// Without an action, every field keeps 0 and then takes the defaults below.
        	if(mSimulateAction != null) {
        		delay = mSimulateAction.delay;
				duration = mSimulateAction.duration;
        		count = mSimulateAction.count;
        	}
			if(mPoint != null) {
				gravity = mPoint.gravity;
				// mGravity holds the selection that the save button later copies into
				// mPoint.gravity.
				mGravity = mPoint.gravity;
			}
        	Log.d("SwipeView", "delay " + delay);
			Log.d("SwipeView", "duration " + duration);
			Log.d("SwipeView", "count " + count);
        	
        	// Non-positive stored values show defaults: delay becomes App.defaultDelay, duration
        	// becomes App.defaultDuration and count becomes 1. A stored count of 0 therefore
        	// appears as 1.
        	if(delay <= 0) {
        		delay = App.defaultDelay;
        	}

			if(duration <= 0) {
				duration = App.defaultDuration;
			}

        	if(count <= 0){
        		count = 1;
        	}

        	delayEdit.setText(String.valueOf(delay));
			durationEdit.setText(String.valueOf(duration));
        	countEdit.setText(String.valueOf(count));

			if(gravityTv != null) {
				// getGravityTypeText turns the gravity code into the shown label. This step is
				// skipped when the layout lacks the view.
				gravityTv.setText(getGravityTypeText(gravity));
			}
        	
        } 
	}
	
	
	
	@Override
	protected void initEditDialog() {
		Log.d("SwipeView", "initEditDialog");
		// A new view is inflated on each call, so every lookup and listener below belongs to this
		// dialog alone. updateView later reads from this same dialogView field.
		dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_swipe_edit_view, null);
        
        final ConstraintLayout generalSettingLayout = dialogView.findViewById(R.id.cl_general_setting);
        final ConstraintLayout generalSettingTitleLayout = dialogView.findViewById(R.id.cl_general_setting_title);
        final ConstraintLayout advancedSettingLayout = dialogView.findViewById(R.id.cl_advanced_setting);
        final ConstraintLayout advancedSettingTitleLayout = dialogView.findViewById(R.id.cl_advanced_setting_title);
        final EditText delayEdit = dialogView.findViewById(R.id.et_delay);
		final EditText durationEdit = dialogView.findViewById(R.id.et_touch_duration);
        final EditText countEdit = dialogView.findViewById(R.id.et_active_times);
		final View gravityLayout = dialogView.findViewById(R.id.cl_advanced_gravity);
        // One listener serves all three clickable areas and branches on the view id. The two
        // titles act as an accordion: with general open, tapping the advanced title shows advanced
        // and hides general, and tapping an open title hides it.
        View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				
				case R.id.cl_advanced_setting_title:
					if(generalSettingLayout != null && advancedSettingTitleLayout != null) {
						if(advancedSettingShown) {
							advancedSettingLayout.setVisibility(View.GONE);
							advancedSettingShown = false;
							
						} else {
							advancedSettingLayout.setVisibility(View.VISIBLE);
							if(generalSettingShown) {
								generalSettingLayout.setVisibility(View.GONE);
								generalSettingShown = false;
							}
							
							advancedSettingShown = true;
						}
					}
					break;
					
				case R.id.cl_general_setting_title:
					if(generalSettingLayout != null && advancedSettingTitleLayout != null) {
						if(generalSettingShown) {
							generalSettingLayout.setVisibility(View.GONE);
							generalSettingShown = false;
							
						} else {
							generalSettingLayout.setVisibility(View.VISIBLE);
							if(advancedSettingShown) {
								advancedSettingLayout.setVisibility(View.GONE);
								advancedSettingShown = false;
							}
							
							generalSettingShown = true;
						}
					}
					break;
				case R.id.cl_advanced_gravity:
					showGravityDialog();
					break;
				default:
					break;
				}
			}
		};
		if(generalSettingTitleLayout != null) {
			generalSettingTitleLayout.setOnClickListener(listener);
		}
		if(advancedSettingTitleLayout != null) {
			advancedSettingTitleLayout.setOnClickListener(listener);
		}
		if(gravityLayout != null) {
			gravityLayout.setOnClickListener(listener);
		}
        
        // Filling the fields before the dialog is built means they hold the action's values from
        // the start, and doEdit refreshes them again before each show.
        updateView();
		
		 AlertDialog.Builder builder
			 = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
        builder.setMessage(R.string.click_edit_title)
                .setView(dialogView)
                .setPositiveButton(R.string.click_edit_button_save,
						new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	// When the handle has no action attached, nothing is saved and the button
                    	// still closes the dialog.
                    	if(mSimulateAction == null) {
                    		Log.e("SwipeView", "mSwipeComb == null");
                    		
                    	} else {
                    		Log.d("SwipeView", "mSwipeComb save begin ");
                    		try {
                            	// An empty field falls back to a default. For duration that
                            	// default is App.defaultSavedDuration, not the App.defaultDuration
                            	// that updateView shows. Non-numeric or out-of-range text makes
                            	// Integer.valueOf throw; the catch below then skips the rest of
                            	// the save, and fields already assigned keep their new values. A
                            	// toast then tells the user that a value was not taken.
                            	if(!TextUtils.isEmpty(delayEdit.getText().toString())) {
									mSimulateAction.delay = Integer.valueOf(delayEdit.getText().toString());
                            	} else {
									mSimulateAction.delay = App.defaultDelay;
                            	} 

								if(!TextUtils.isEmpty(durationEdit.getText().toString())) {
									mSimulateAction.duration = Integer.valueOf(durationEdit.getText().toString());
								} else {
									mSimulateAction.duration = App.defaultSavedDuration;
								}
								// A duration above the platform's gesture limit is cut down to
								// that limit and a toast reports it. If the limit were 60000,
								// typing 100000 would save 60000.
								long maxDuration = GestureDescription.getMaxGestureDuration();
								if(mSimulateAction.duration > maxDuration){
									try {
										mSimulateAction.duration = (int)maxDuration;
									} catch (Exception e) {
										CrashHandler.logException(e);
										mSimulateAction.duration = 60000;
									}

									ToastUtil.showResource(
											getContext(), R.string.save_save_inappropriate_value, Toast.LENGTH_SHORT);

								}

                            	// The count is stored as typed, with no lower bound. A 0 or a
                            	// negative number is saved, and updateView later shows it as 1.
                            	if(!TextUtils.isEmpty(countEdit.getText().toString())) {
									mSimulateAction.count = Integer.valueOf(countEdit.getText().toString());
                            	} else {
									mSimulateAction.count = 1;
								}

                            	Log.d("SwipeView", "mSwipeComb save " +
										"delay " + mSimulateAction.delay
										+ " duration " + mSimulateAction.duration
                                        + " count " + mSimulateAction.count );
								// Gravity is saved even when the point is missing, by creating a
								// fresh Point whose other fields keep their defaults.
								if(mPoint == null) {
									mPoint = new Point();
								}
								mPoint.gravity = mGravity;

                            	// Persisting comes last, after the action and the point hold their
                            	// new values.
                            	ConfigSaveHelper.saveCurrentPoints(getContext());
							} catch (Exception e) {
								CrashHandler.logException(e);
								e.printStackTrace();
								ToastUtil.showResource(
										getContext(), R.string.save_save_inappropriate_value, Toast.LENGTH_SHORT);
							}
                    	}
                    }
                })
                .setNegativeButton(R.string.click_edit_button_cancel,
						new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        
        // create builds the dialog without showing it, and doEdit shows it after a long press.
        dialog = builder.create();
        
        // The dialog is shown as an overlay window. Android O and later require
        // TYPE_APPLICATION_OVERLAY for that, and earlier versions use TYPE_SYSTEM_ALERT.
        int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
        dialog.getWindow().setType(windowType);
        // A tap outside the dialog dismisses it without saving, the same as the cancel button.
        dialog.setCanceledOnTouchOutside(true);

	}
	

	
}
