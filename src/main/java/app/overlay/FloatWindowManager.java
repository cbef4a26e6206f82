/*
 * Runs a game overlay made of a draggable floating icon, a panel at the top centre that serves as
 * the removal target, and a tip bubble, all inside one transparent AbsoluteLayout. The manager is
 * a single shared instance. show builds the icon and panel, and attach places the root layout in
 * an activity's decor view. show must run before attach, because attach reads rootLayout without a
 * null check. Drag events from the icon refresh the layout and highlight the panel while the icon
 * is over it. A removal request can open a confirmation dialog. Unread-message counts toggle a
 * badge on the icon and show a tip that closes by itself.
 */
package app.overlay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

public class FloatWindowManager {
    private AbsoluteLayout rootLayout;
    private FloatIconView floatIcon;
    private FloatPanel panel;
    //消息提醒
    private TipBubble tipView;
    /**
     * Holds the last badge state, so repeated counts on the same side of zero do nothing.
     */
    private boolean hasNewMessage = false;

    private AbsoluteLayout.LayoutParams iconParams;

    private AbsoluteLayout.LayoutParams panelParams;

    private int panelWidth;

    private int panelHeight;

    //屏幕宽高
    private int screenWidth, screenHeight;


    /**
     * Holder is a nested class, so the JVM creates the instance on the first call, and only once,
     * even when several threads call at the same time.
     */
    public static FloatWindowManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Notifies SdkBootstrap every time, even when no tip was showing.
     */
    public void dismissTip() {
        if (tipView != null && tipView.view.getVisibility() == View.VISIBLE) {
            tipView.dismiss();
        }
        SdkBootstrap.onTipDismissed(GameApp.getCurrentActivity());
    }

    private FloatWindowManager() {
    }

    /**
     * A measured height of 0 means the layout has not been measured yet, so the screen height
     * stands in until then.
     */
    private int getLayoutHeight() {
        if (rootLayout != null) {
            int h = rootLayout.getMeasuredHeight();
            return  h == 0 ? screenHeight : h;
        }
        return screenHeight;
    }

    /**
     * The screen size is read again for each activity, so showTip places tips using the current
     * activity's width. If the root is already in this decor view, nothing changes. Otherwise it
     * is detached from its previous parent, such as an earlier activity's window, and added to
     * this one so that it fills the window.
     */
    public void attach(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (rootLayout.getParent() != null) {
            if (rootLayout.getParent() == decorView) return;
            try {
                removeFromParent(rootLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        );
        decorView.addView(rootLayout, params);
        if (floatIcon != null) floatIcon.updatePosition();
    }

    /**
     * A second call only makes an existing hidden icon visible again. A full rebuild happens only
     * after removeIcon has cleared floatIcon.
     */
    private void createIcon(final Activity activity) {
        if (floatIcon != null) {
            if (floatIcon.getVisibility() != View.VISIBLE) {
                floatIcon.setVisibility(View.VISIBLE);
                floatIcon.onShown();
            }
            return;
        }
        // The root layout is created once and reused, and attach moves it between activities.
        if (rootLayout == null) {
            rootLayout = new AbsoluteLayout(activity);
            rootLayout.setTag("SDFSDFGameMenu");
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        int size = DensityUtils.dp2px(activity, 56);
        floatIcon = new FloatIconView(activity, size);
        floatIcon.setIconCallback(new FloatIconView.IconCallback() {
            @Override
            public void onMoveFinished() {
                refreshLayout();
                refreshPanelVisibility();
            }

            @Override
            public void onMoving() {
                refreshLayout();
            }

            @Override
            public int getLayoutHeight() {
                return FloatWindowManager.this.getLayoutHeight();
            }

            @Override
            public boolean onRemoveRequested() {
                return showRemoveDialog();
            }
        });

        // The icon starts 56dp square at x 0, y 200. refreshSize may adjust the params, so they
        // are read back before the view is added.
        iconParams = new AbsoluteLayout.LayoutParams(size, size, 0, 200);
        floatIcon.setParams(iconParams);
        floatIcon.refreshSize();
        iconParams = floatIcon.getParams();
        rootLayout.addView(floatIcon, iconParams);
        floatIcon.setPosition(iconParams.x, iconParams.y);
        floatIcon.invalidate();
        floatIcon.updatePosition();

        floatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                floatIcon.updatePosition();
                dismissTip();

            }
        });
    }

    private void removeFromParent(View v) {
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
    }

    /**
     * After this, show builds a new icon, because createIcon finds floatIcon null.
     */
    public void removeIcon() {
        if (floatIcon != null) {
            removeFromParent(floatIcon);
            floatIcon = null;
        }
    }

    /**
     * Builds the panel once, 200dp by 70dp, centred horizontally at the top. For example, a 1080px
     * screen with a 600px panel gives x = (1080 - 600) / 2 = 240. The showRemoveDialog call right
     * after hides the new panel. It shows again in refreshPanelVisibility after a drag.
     */
    private void createPanel(Activity activity) {
        if (panel != null) return;
        int[] screenSizes = DensityUtils.getScreenSize(activity);
        panelWidth = DensityUtils.dp2px(activity, 200);
        panelHeight = DensityUtils.dp2px(activity, 70);
        panel = FloatPanel.create(activity);

        panelParams = new AbsoluteLayout.LayoutParams(panelWidth, panelHeight, (screenSizes[0] - panelWidth) / 2, 0);
        rootLayout.addView(panel.view, panelParams);
        showRemoveDialog();

    }

    public void show(Activity activity) {
        createIcon(activity);
        createPanel(activity);
    }

    /**
     * A pendingX of 0 or more is applied to the icon once and then reset to -1, so it cannot move
     * the icon again.
     */
    public void refreshLayout() {
        if (floatIcon != null) {
            floatIcon.invalidate();
            if (this.pendingX >= 0) {
                iconParams.x = this.pendingX;
                this.pendingX = -1;
                floatIcon.setPosition(iconParams.x, iconParams.y);
            }
        }
        if (rootLayout != null) rootLayout.invalidate();
    }

    private int pendingX = -1;

    /**
     * Highlights the panel when the icon overlaps it. The check uses a 20dp inset on both sides
     * horizontally and the same 20dp below the panel's height vertically. At density 3 the inset
     * is 60px. With the panel at x 240 and 600px wide, the icon's right edge must pass 300 and its
     * left edge must stay below 780. With a panel height of 210, the icon's top must be above y
     * 270.
     */
    private void refreshPanelVisibility() {
        if (panel != null) {
            if (panel.view.getVisibility() != View.VISIBLE) {
                panel.view.setVisibility(View.VISIBLE);
            }
            int dpMarginX = DensityUtils.dp2px(panel.view.getContext(), 20);
            boolean yShowRange = floatIcon.getY() < panel.view.getHeight() + dpMarginX;
            boolean xShowRange = floatIcon.getX() + floatIcon.getWidth() > panel.view.getX() + dpMarginX &&
                    floatIcon.getX() < panel.view.getX() + panel.view.getWidth() - dpMarginX;
            if (xShowRange && yShowRange) {
                panel.setHighlighted(true);
            } else {
                panel.setHighlighted(false);
            }
        }
    }

    /**
     * Returns true only when the confirmation dialog opened. It cannot be cancelled. Cancel
     * restores the icon's position and size. Confirm only hides the icon, which stays attached, so
     * createIcon can show it again. In every case the panel is hidden first.
     */
    private boolean showRemoveDialog() {
        if (panel != null) {
            panel.view.setVisibility(View.GONE);
            if (panel.isInRemoveZone()) {
                new AlertDialog.Builder(GameApp.getCurrentActivity())
                        .setCancelable(false)
                        .setMessage(ResourceUtils.getStringId(floatIcon.getContext(), "quatetia_removing_float_icon_notice_content"))
                        .setNegativeButton(ResourceUtils.getStringId(floatIcon.getContext(), "quatetia_cancel_btn_text"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        panel.setHighlighted(false);
                                        floatIcon.updatePosition();
                                        floatIcon.refreshSize();
                                    }
                                })
                        .setPositiveButton(ResourceUtils.getStringId(floatIcon.getContext(), "quatetia_confirm_btn_text"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        floatIcon.setVisibility(View.GONE);
                                        panel.setHighlighted(false);
                                    }
                                })
                        .show();
                return true;
            }
        }
        floatIcon.updatePosition();
        floatIcon.refreshSize();
        return false;
    }

    //***********below for message notice
    public void onNewMessage(int unreadNum) {
        if (MessageManager.getInstance().getListener() != null) {
            MessageManager.getInstance().getListener().onNewMessageComing(unreadNum);
        }
        if (unreadNum > 0 == hasNewMessage)
            return;
        if (floatIcon != null && floatIcon.getVisibility() == View.VISIBLE) {
            hasNewMessage = unreadNum > 0;
            //show tip
            MainThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    floatIcon.setHasNewMessage(hasNewMessage);
                    showTip(GameApp.getCurrentActivity(), floatIcon.getContext().getString(ResourceUtils.getStringId(floatIcon.getContext(), "quatetia_new_message_coming_in_notice_text")));
                }
            });
        }
    }

    /**
     * Only one tip shows at a time. A call while a tip is visible is dropped, along with its
     * message.
     */
    public void showTip(final Activity activity, String msg) {
        if (floatIcon != null && floatIcon.getVisibility() == View.VISIBLE) {
            if (tipView != null && tipView.view.getVisibility() == View.VISIBLE)
                return;
            floatIcon.refreshLayoutHeight();

            this.tipView = TipBubble.create(activity);
            tipView.setText(msg);
            // Measuring with UNSPECIFIED gives the tip's natural width before layout, which is
            // needed for placement on the right side.
            tipView.view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            float tipX = 0;
            float tipY = 0;
            // On the left, the tip starts at the icon's right edge. On the right, it ends just
            // before an icon that sits against the screen edge. For example, with a 1080px screen,
            // a 168px icon and a 300px tip, x = 1080 - 468 = 612.
            if (floatIcon.isOnLeftSide()) {
                tipX = floatIcon.getX() + floatIcon.getMeasuredWidth();
                tipY = floatIcon.getY();
            } else {
                tipX = screenWidth - (floatIcon.getMeasuredWidth() + tipView.view.getMeasuredWidth());
                tipY = floatIcon.getY();
            }
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) tipX,
                    (int) tipY);
            rootLayout.addView(tipView.view, params);
            tipView.view.setVisibility(View.VISIBLE);
            tipView.setOnLeftSide(floatIcon.isOnLeftSide());

            // Auto-dismisses this tip after 3 seconds unless it was already closed.
            final TipBubble tip = tipView;
            tipView.view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tip.view.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    if (floatIcon != null) {
                        floatIcon.updatePosition();
                    }
                    tip.dismiss();
                }
            }, 3000);
        }
    }

    /**
     * Holds the single instance. It is created when Holder is first used, which happens in
     * getInstance.
     */
    static class Holder {
        private final static FloatWindowManager INSTANCE = new FloatWindowManager();
    }
}
