/*
 * Holds one screen coordinate with its delay, duration, repeat count, gravity and random-distance
 * settings, all as public fields with defaults set at construction.
 */
package com.ixdemex.clicker.accesibility.action.point;

import com.ixdemex.clicker.App;

public class Point {
	public static final int GRAVITY_CENTER = 0;
	public static final int GRAVITY_TOP_LEFT = 1;
	public static final int GRAVITY_TOP_RIGHT = 2;
	public static final int GRAVITY_BOTTOM_LEFT = 3;
	public static final int GRAVITY_BOTTOM_RIGHT = 4;
	
	
	public int x;
	public int y;
	public int delay = 0;
	public int duration = 0;
	public int count = 1;
	public int gravity = GRAVITY_CENTER;
	public int randomDistance = App.defaultRandomDistance;
	

	public int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	



    /**
     * Only the coordinates are formatted, joined by a comma, so x 120 and y 45 give "120,45".
     */
    public String toSimpleStringForADB() {
        return x + "," + y;
    }

}
