/*
 * Holds the control panel style as process-wide static state. cycleStyle steps an index through
 * styleOptions, wrapping back to the start, and stores the value at that index in style, which
 * getStyle and isTouchToFire read. getLayoutForStyle maps a style value to the panel layout
 * resource.
 */
package com.ixdemex.clicker.customising;

import com.ixdemex.clicker.R;

import java.util.ArrayList;

public class ControlPanelStyle {
    public static int style = 0;
    public static int styleIndex = 0;
    public static ArrayList<Integer> styleOptions = new ArrayList<>();

    static {
        styleOptions.add(0);
        styleOptions.add(1);
        styleOptions.add(2);
        styleOptions.add(3);
    }

    //cycle
    public static int cycleStyle() {
        // Example: from index 3 the increment gives 4, which equals the size of the four options,
        // so the index wraps to 0 and style becomes 0.
        styleIndex++;
        if (styleIndex >= styleOptions.size()) {
            styleIndex = 0;
        }
        style = styleOptions.get(styleIndex);
        return style;
    }

    //get current style
    public static int getStyle() {
        return style;
    }

    public static boolean isTouchToFire() {
        return getStyle() == 4;
    }

    public static int getLayoutForStyle(int style) {
        switch (style) {
            case 1:
                return R.layout.control_panel_simple;
            case 2:
                return R.layout.control_panel_horizontal;
            case 3:
                return R.layout.control_panel_simple_horizontal;
            case 4:
                return R.layout.control_panel_touch_to_fire;
            // Style 0 and any value not listed get the vertical layout.
            default:
                return R.layout.control_panel_vertical;
        }
    }
}
