/*
 * Draws one straight line per swipe over whatever this layout contains, from a start point to an
 * end point stored for each swipe index. setPoints creates or refills the pair for an index,
 * updatePoint swaps one end of an existing pair, and removePoints drops it. onDraw then paints
 * every stored pair. None of these methods starts a redraw, so callers must invalidate the view
 * after each change.
 */
package com.ixdemex.clicker.accesibility.action.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.ixdemex.clicker.R;
import com.ixdemex.clicker.accesibility.action.point.Point;

import java.util.ArrayList;
import java.util.HashMap;

public class CanvasView extends FrameLayout {
    private static String logTag = CanvasView.class.getSimpleName();

    /**
     * Each list holds exactly two entries, the start at position 0 and the end at position 1.
     * setPoints is the only place that creates a list, and onDraw relies on both entries being
     * present.
     */
    private HashMap<Integer , ArrayList<Point> > pointLists = new HashMap<>();

    public CanvasView(Context context) {
        super(context);
        // A FrameLayout is marked as not drawing by default. Without this call onDraw would be
        // skipped and no lines would appear, so every constructor repeats it.
        setWillNotDraw(false);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public CanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Log.i("...............","drawing");
    }

    /**
     * TYPE_START_POINT replaces the start point and any other type replaces the end point. An
     * index never passed to setPoints is ignored.
     */
    public void updatePoint(int index , int type , Point point) {
        Log.d(logTag, "setStartEndPoint " + index + " type " + type + " " + point.x + " " + point.y);

        ArrayList<Point> pointList = pointLists.get(index);
        if(pointList != null) {
            if(type == SwipePointView.TYPE_START_POINT) {
                // Removing and then inserting at the same position replaces that slot and keeps
                // the list at two entries.
                pointList.remove(0);
                pointList.add(0 , point);
            } else {
                pointList.remove(1);
                pointList.add(1, point);
            }
        }

    }

    public void setPoints(int index, Point startPoint, Point endPoint) {
        Log.d(logTag, "setStartEndPoint " + index );
        ArrayList<Point> pointList = pointLists.get(index);
        // An existing list for the index is reused and cleared. Calling setPoints again for the
        // same index therefore replaces its pair instead of adding a second line.
        if(pointList == null)
            pointList = new ArrayList<Point>();

        pointList.clear();
        pointList.add(0 , startPoint);
        pointList.add(1 , endPoint);
        pointLists.put(index, pointList);
        Log.d(logTag, "setStartEndPoint " + pointLists.size());

        Log.d(logTag, "setStartEndPoint " + "startPoint" + startPoint.x + "," + startPoint.y + " " + endPoint.x + "," + endPoint.y);

    }

    public void removePoints(int index) {
        Log.d(logTag, "setStartEndPoint " + index);
        pointLists.remove(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(logTag, "onDraw " + pointLists.size());


        for(Integer index : pointLists.keySet()) {
            ArrayList<Point> pointList = pointLists.get(index);
            // A new Paint is built for each swipe on every frame, and the 50-pixel stroke draws
            // each line as a wide band in the action colour.
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.color_control_bg_action));
            paint.setStrokeWidth(50f);
            paint.setTextSize(30f);
            Point startPoint = pointList.get(0);
            Point endPoint = pointList.get(1);
            Log.d(logTag, "onDraw " + "drawLine " + startPoint.x + " " + startPoint.y + " " + endPoint.x + " " + startPoint.y );

            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
        }


    }
}
