package com.ixdemex.clicker.accesibility.action;

import com.ixdemex.clicker.accesibility.action.point.Point;
import com.ixdemex.clicker.accesibility.action.point.PointView;
import com.ixdemex.clicker.accesibility.action.swipe.SwipeComb;
import com.ixdemex.clicker.accesibility.action.swipe.SwipeCombData;

/**
 * One action of the panel: type 0 tap, 1 swipe, 3 home, 4 back, 5 notifications. Point types use
 * their PointView, a swipe its SwipeComb.
 */
public class SimulateAction {

    public int delay;
    public int duration;
    public int count = 1;

    private int type;
    private PointView pointView;
    private SwipeComb swipeAction;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PointView getPointView() {
        return pointView;
    }

    public void setPointView(PointView pointView) {
        this.pointView = pointView;
    }

    public SwipeComb getSwipeAction() {
        return swipeAction;
    }

    public void setSwipeAction(SwipeComb swipeAction) {
        this.swipeAction = swipeAction;
    }

    /**
     * The stored form: markers by window position, so FloatingView.loadPoints puts them back in
     * the same places.
     */
    public SimulateActionData toActionData() {
        SimulateActionData data = new SimulateActionData();
        data.setType(type);
        data.delay = delay;
        data.duration = duration;
        data.count = count;
        if (type == 1) {
            SwipeCombData combData = new SwipeCombData();
            combData.setStartPoint(swipeAction.getStartView().getPositionPoint());
            combData.setEndPoint(swipeAction.getEndView().getPositionPoint());
            data.setSwipeCombData(combData);
        } else {
            Point point = pointView.getPositionPoint();
            point.gravity = pointView.mPoint.gravity;
            data.setPoint(point);
        }
        return data;
    }
}
