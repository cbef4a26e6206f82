/*
 * Builds the remove zone's label and keeps whether it is highlighted; the one flag both colours
 * the view and answers isInRemoveZone, so whoever moves the icon sets it and the drop reads it
 * back.
 */
package app.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The remove panel at the top of the screen; an icon dropped while it is highlighted asks to be
 * removed.
 */
public class FloatPanel {
    public final TextView view;
    private boolean highlighted;

    private FloatPanel(TextView view) {
        this.view = view;
    }

    public static FloatPanel create(Activity activity) {
        TextView tv = new TextView(activity);
        tv.setText(ResourceUtils.getStringId(activity, "quatetia_float_panel_text"));
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        FloatPanel panel = new FloatPanel(tv);
        // Gives the view its grey idle colour, which it has no other way to get before the first
        // drag.
        panel.setHighlighted(false);
        return panel;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        view.setBackgroundColor(highlighted ? Color.rgb(0xD0, 0x30, 0x30) : Color.rgb(0x50, 0x50, 0x50));
    }

    public boolean isInRemoveZone() {
        return highlighted;
    }
}
