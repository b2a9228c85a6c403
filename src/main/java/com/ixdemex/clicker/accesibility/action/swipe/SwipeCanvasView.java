/*
 * Wraps a CanvasView inflated from its own layout and forwards point changes to it. Each forwarded
 * change is followed by invalidate, so the lines are redrawn at once. setPointOfType moves one end
 * of a swipe's line while a handle is dragged, setStartEndPoints creates or replaces a line, and
 * removePoints drops it.
 */
package com.ixdemex.clicker.accesibility.action.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixdemex.clicker.R;
import com.ixdemex.clicker.accesibility.action.point.Point;

public class SwipeCanvasView extends FrameLayout{
    private static String logTag = SwipeCanvasView.class.getSimpleName();

    private CanvasView mCanvasView;

    public SwipeCanvasView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.swipe_canvas_view, this);
        // If the layout has no view with the canvasView id, the field stays null and every
        // forwarding method below does nothing.
        mCanvasView = findViewById(R.id.canvasView);
		Log.d(logTag, "SwipeCanvasView mCanvasView null ? " + (mCanvasView == null));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Log.i("...............","drawing");
    }

    public void setPointOfType(int index , int type , Point point) {
		Log.d(logTag, "setStartEndPoint " + index + " type " + type + " " + point.x + " " + point.y);
		if(mCanvasView != null) {
            mCanvasView.updatePoint(index , type , point);
            mCanvasView.invalidate();
		}
    }

    /**
     * This has to run for an index before setPointOfType. The canvas ignores updates for an index
     * that has no stored pair.
     */
    public void setStartEndPoints(int index, Point startPoint, Point endPoint) {
		Log.d(logTag, "setStartEndPoint " + index );
		if(mCanvasView != null) {
            mCanvasView.setPoints(index, startPoint, endPoint);
            mCanvasView.invalidate();
		}
    }

    public void removePoints(int index) {
        Log.d(logTag, "setStartEndPoint " + index);
        if (mCanvasView != null) {
            mCanvasView.removePoints(index);
            mCanvasView.invalidate();
        }
    }
}
