package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

/**
 * Round icon of size px that follows the finger through its AbsoluteLayout params. A touch that
 * never moves past the touch slop is a click. Each step of a drag moves the icon, then tells the
 * callback it is moving and that the step is done (the remove panel shows and highlights under
 * the icon); when the finger lifts, the remove panel decides (onRemoveRequested).
 */
public class FloatIconView extends FrameLayout {
    /**
     * The owner of the float window implements this; getLayoutHeight is the height the icon is
     * kept inside.
     */
    public interface IconCallback {
        void onMoveFinished();

        void onMoving();

        int getLayoutHeight();

        boolean onRemoveRequested();
    }

    private final int size;
    //新消息红点
    private final View messageDot;
    private IconCallback iconCallback;
    private AbsoluteLayout.LayoutParams params;
    private int layoutHeight;

    private float downRawX, downRawY;
    private int downX, downY;
    private boolean dragging;

    public FloatIconView(Context context, int size) {
        super(context);
        this.size = size;
        setBackground(oval(Color.rgb(0x20, 0x70, 0xE0)));
        messageDot = new View(context);
        messageDot.setBackground(oval(Color.RED));
        messageDot.setVisibility(View.GONE);
        // The dot is a quarter of the icon's size and pinned to its top right corner.
        addView(messageDot, new LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.RIGHT));
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    public void setIconCallback(IconCallback callback) {
        this.iconCallback = callback;
    }

    public void setParams(AbsoluteLayout.LayoutParams params) {
        this.params = params;
        setLayoutParams(params);
    }

    public AbsoluteLayout.LayoutParams getParams() {
        return params;
    }

    /**
     * setParams must have been called first. Each change goes back through setLayoutParams so the
     * parent lays the icon out again.
     */
    public void setPosition(int x, int y) {
        params.x = x;
        params.y = y;
        setLayoutParams(params);
    }

    /**
     * Restores the icon's own size in its params.
     */
    public void refreshSize() {
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }

    /**
     * Re-reads the layout height and pulls the icon back inside it; a height of 0 (not known yet)
     * keeps y as it is.
     */
    public void refreshLayoutHeight() {
        if (iconCallback != null) layoutHeight = iconCallback.getLayoutHeight();
        if (layoutHeight <= 0) return;
        // Clamps y into [0, layoutHeight - size]. With height 1000 and size 100, y = 950 becomes
        // 900 and y = -20 becomes 0.
        int y = Math.max(0, Math.min(params.y, layoutHeight - size));
        if (y != params.y) setPosition(params.x, y);
    }

    /**
     * Snaps to the nearer side edge: x = 0, or screen width - size on the right.
     */
    public void updatePosition() {
        refreshLayoutHeight();
        int screenWidth = DensityUtils.getScreenSize(getContext())[0];
        setPosition(isOnLeftSide() ? 0 : screenWidth - size, params.y);
    }

    public boolean isOnLeftSide() {
        // Compares the icon's centre with the screen's. At width 1080 and size 100, x = 489
        // (centre 539) is left and x = 490 (centre 540) is right.
        return params.x + size / 2 < DensityUtils.getScreenSize(getContext())[0] / 2;
    }

    public void onShown() {
        updatePosition();
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        messageDot.setVisibility(hasNewMessage ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The drag is measured in raw screen coordinates from where the finger went down,
                // so moving the icon does not shift the reference point.
                downX = params.x;
                downY = params.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Within the slop on both axes this is not yet a drag, so a shaky tap stays a
                // click; once dragging, even small moves count.
                if (!dragging && Math.abs(dx) <= slop && Math.abs(dy) <= slop) return true;
                dragging = true;
                setPosition(downX + dx, downY + dy);
                if (iconCallback != null) {
                    iconCallback.onMoving();
                    iconCallback.onMoveFinished();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    return true;
                }
                dragging = false;
                // Only a drag reaches the remove panel; a tap was already handled as a click
                // above.
                if (iconCallback != null) iconCallback.onRemoveRequested();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag does not ask the remove panel; the icon snaps to the nearer
                // side edge instead.
                if (dragging) updatePosition();
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
