package app.overlay;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
    /**
     * Rounds to the nearest pixel; at density 3, 56 dp is 168 px.
     */
    public static int dp2px(Context context, float dp) {
        // The cast truncates, so the added 0.5 does the rounding: 10.5 dp at density 1 gives 11
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
