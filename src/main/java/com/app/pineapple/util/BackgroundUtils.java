/*
 * Maps a row position to one of four color resource ids, in a repeating cycle.
 */
package com.app.pineapple.util;

import com.app.pineapple.R;

public class BackgroundUtils {
    private static final int[] BG_COLORS = {R.color.bar_color_1, R.color.bar_color_2,
            R.color.bar_color_3, R.color.bar_color_4};

    /**
     * 按行号轮流取支持条的颜色
     */
    public static int getBgColor(int position) {
        // The position is taken modulo 4, so row 5 gets bar_color_2; a negative position would
        // index outside the array.
        return BG_COLORS[position % BG_COLORS.length];
    }
}
