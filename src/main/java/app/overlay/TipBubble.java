package app.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The new-message tip shown beside the floating icon.
 */
public class TipBubble {
    public final TextView view;

    /**
     * Private, so create is the only way to build a bubble.
     */
    private TipBubble(TextView view) {
        this.view = view;
    }

    public static TipBubble create(Activity activity) {
        TextView tv = new TextView(activity);
        // 8 dp on every side, e.g. 16 px at density 2.
        int pad = DensityUtils.dp2px(activity, 8);
        tv.setPadding(pad, pad, pad, pad);
        tv.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x60));
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(14);
        return new TipBubble(tv);
    }

    public void setText(String text) {
        view.setText(text);
    }

    /**
     * The text leans towards the icon: left-aligned when the icon docks on the left.
     */
    public void setOnLeftSide(boolean onLeftSide) {
        // CENTER_VERTICAL keeps the text centred in height on either side.
        view.setGravity((onLeftSide ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
    }

    /**
     * Hides the tip and takes it out of the layout, so a later tip is a fresh view.
     */
    public void dismiss() {
        view.setVisibility(View.GONE);
        // A view still inside a parent cannot be added to another; a bubble never attached has no
        // parent and is only hidden.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
    }
}
