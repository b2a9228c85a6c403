/*
 * Mutable holder for one swipe, storing its ends both as Point objects and as raw coordinates,
 * plus delay, duration and repeat count.
 */
package com.ixdemex.clicker.accesibility.action.swipe;

import com.ixdemex.clicker.accesibility.action.point.Point;

public class SwipeCombData {

    /**
     * These public points are independent of the accessor-backed start and end points below;
     * nothing keeps the two pairs equal.
     */
    public Point fromPoint, toPoint;

    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int delay = 0;
    public int duration = 0;

    public int count = 1;

    /**
     * Assigns the same values the field initializers already give.
     */
    public SwipeCombData() {
        duration = 0;
        count = 1;
    }

    private Point mStartPoint, mEndPoint;

    public Point getStartPoint() {
        return mStartPoint;
    }

    public void setStartPoint(Point startPoint) {
        mStartPoint = startPoint;
    }

    public Point getEndPoint() {
        return mEndPoint;
    }

    public void setEndPoint(Point endPoint) {
        mEndPoint = endPoint;
    }
}
