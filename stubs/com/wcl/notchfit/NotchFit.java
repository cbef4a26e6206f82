// Stands in for the NotchFit library (com.wcl.notchfit.NotchFit): reports the notch that the
// window's display cutout shows and lets the window draw into it or not.
package com.wcl.notchfit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {

    public static void fit(Activity activity, NotchScreenType type, OnNotchCallBack callBack) {
        NotchProperty property = new NotchProperty();
        property.setManufacturer(Build.MANUFACTURER);
        // Below Android P no notch is ever reported here, while the library also checks phone
        // makers' own notch APIs on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // FULL_SCREEN: the game also draws behind the notch
            setCutoutMode(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                Rect rect = cutout.getBoundingRects().get(0);
                property.setNotchEnable(true);
                property.setNotchWidth(rect.width());
                property.setNotchHeight(rect.height());
            }
        }
        if (callBack != null) {
            callBack.onNotchReady(property);
        }
    }

    public static void fitUnUse(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setCutoutMode(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
        }
    }

    private static void setCutoutMode(Activity activity, int mode) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = mode;
        activity.getWindow().setAttributes(lp);
    }
}
