package com.ixdemex.clicker.accesibility.action;

import com.ixdemex.clicker.accesibility.action.point.Point;
import com.ixdemex.clicker.accesibility.action.swipe.SwipeCombData;

/**
 * The stored form of a SimulateAction, kept as JSON by Gson. Point types (0, 3, 4, 5) hold the
 * marker's window position in point; a swipe (1) holds its two markers in swipeComb.
 */
public class SimulateActionData {

    public int delay;
    public int duration;
    public int count = 1;

    private int type;
    private Point point;
    private SwipeCombData swipeComb;

    /**
     * Older stored layout, read and cleared by ActionDataMigrator.
     */
    public int index = -1;
    public Point targetPoint;
    public SwipeCombData combData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public SwipeCombData getSwipeComb() {
        return swipeComb;
    }

    public void setSwipeCombData(SwipeCombData swipeComb) {
        this.swipeComb = swipeComb;
    }
}
