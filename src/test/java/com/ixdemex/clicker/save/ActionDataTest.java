/*
 * Checks ActionDataMigrator on actions parsed by Gson from a three-entry JSON array. The first
 * entry keeps its point in targetPoint, the second keeps its swipe in fromPoint, toPoint, startX
 * and startY, and the third already uses type and point. The first two must come out moved into
 * point and the swipe start and end, with the old fields nulled or zeroed; the third must keep
 * targetPoint. Points are compared through their "x,y" ADB string.
 */
package com.ixdemex.clicker.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdemex.clicker.accesibility.action.SimulateActionData;
import com.ixdemex.clicker.accesibility.action.point.Point;
import com.ixdemex.clicker.accesibility.action.swipe.SwipeCombData;

import org.junit.Test;

import java.util.List;

/** Stored actions in the older layout, moved by ActionDataMigrator into the current fields. */
public class ActionDataTest {

    @Test
    public void migratorMovesOldFieldsIntoTheCurrentOnes() {
        String json = "[{\"index\":0,\"targetPoint\":{\"x\":100,\"y\":200,\"gravity\":3}},"
                + "{\"index\":1,\"combData\":{\"startX\":150,\"startY\":400,"
                + "\"fromPoint\":{\"x\":10,\"y\":20},\"toPoint\":{\"x\":30,\"y\":40}}},"
                + "{\"type\":4,\"point\":{\"x\":5,\"y\":6},\"targetPoint\":{\"x\":7,\"y\":8}}]";
        // The anonymous TypeToken subclass carries the generic list type, so Gson builds
        // SimulateActionData elements instead of maps.
        List<SimulateActionData> list = ActionDataMigrator.migrateActions(new Gson()
                .<List<SimulateActionData>>fromJson(json, new TypeToken<List<SimulateActionData>>() {
                }.getType()));

        SimulateActionData tap = list.get(0);
        assertEquals(0, tap.getType());
        assertPoint(100, 200, tap.getPoint());
        assertEquals(3, tap.getPoint().gravity);
        assertNull(tap.targetPoint);

        SimulateActionData swipe = list.get(1);
        SwipeCombData comb = swipe.getSwipeComb();
        assertEquals(1, swipe.getType());
        assertPoint(10, 20, comb.getStartPoint());
        assertPoint(30, 40, comb.getEndPoint());
        // The old startX and startY reappear as delay and duration: 150 becomes delay and 400
        // becomes duration.
        assertEquals(150, comb.delay);
        assertEquals(400, comb.duration);
        assertEquals(0, comb.startX + comb.startY);
        assertNull(comb.fromPoint);
        assertNull(comb.toPoint);

        SimulateActionData current = list.get(2);
        assertEquals(4, current.getType());
        assertPoint(5, 6, current.getPoint());
        // Here targetPoint survives next to point, unlike in the first entry, which had neither
        // type nor point.
        assertPoint(7, 8, current.targetPoint);
    }

    private static void assertPoint(int x, int y, Point point) {
        assertEquals(x + "," + y, point.toSimpleStringForADB());
    }
}
