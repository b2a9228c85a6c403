/*
 * Upgrades action records parsed from older saved configurations in place, copying values from
 * legacy fields into the fields current code reads and then clearing the legacy fields.
 * PointConfigAdapter.loadConfig calls it right after Gson parsing and before it moves per-point
 * timing onto each action.
 */
package com.ixdemex.clicker.save;

import com.ixdemex.clicker.accesibility.action.SimulateActionData;
import com.ixdemex.clicker.accesibility.action.swipe.SwipeCombData;

import java.util.List;

/**
 * 负责老版本的配置数据到新版本配置数据的类转换
 */
public class ActionDataMigrator {
    /**
     * Mutates each element and returns the same list, so a null or empty list comes back
     * unchanged. Actions whose index is negative or above 1 are left alone, as is an index 1
     * action with no combData.
     */
    public static List<SimulateActionData> migrateActions(List<SimulateActionData> actionDataList) {
        if (actionDataList != null && actionDataList.size() > 0) {
            for (SimulateActionData action : actionDataList) {
                if (action.index >= 0) {
                    if (action.index == 0) {
                        // A legacy targetPoint wins only when no current point is set, and the
                        // type is set from the index only in that case. targetPoint is cleared
                        // either way, so running the migration again changes nothing.
                        if (action.targetPoint != null && action.getPoint() == null) {
                            action.setPoint(action.targetPoint);
                            action.setType(action.index);
                        }
                        action.targetPoint = null;
                    } else if (action.index == 1 && action.combData != null) {
                        // Legacy swipe records kept delay, duration and count in startX, startY
                        // and endX. For example, startX 200 with delay 0 gives delay 200 and
                        // startX 0; a delay that is already positive is kept, and the coordinate
                        // is still zeroed.
                        if (action.combData.delay <= 0 && action.combData.startX > 0) {
                            action.combData.delay = action.combData.startX;
                        }
                        action.combData.startX = 0;

                        if (action.combData.duration <= 0 && action.combData.startY > 0) {
                            action.combData.duration = action.combData.startY;
                        }
                        action.combData.startY = 0;

                        if (action.combData.count <= 0 && action.combData.endX > 0) {
                            action.combData.count = action.combData.endX;
                        }
                        action.combData.endX = 0;

                        // fromPoint and toPoint map to the start and end points in the same way,
                        // with an existing value taking priority.
                        if (action.combData.getStartPoint() == null && action.combData.fromPoint != null) {
                            action.combData.setStartPoint(action.combData.fromPoint);
                        }
                        action.combData.fromPoint = null;

                        if (action.combData.getEndPoint() == null && action.combData.toPoint != null) {
                            action.combData.setEndPoint(action.combData.toPoint);
                        }
                        action.combData.toPoint = null;

                        action.setSwipeCombData(action.combData);
                        action.setType(action.index);
                    }
                }
            }
        }
        return actionDataList;
    }
}
