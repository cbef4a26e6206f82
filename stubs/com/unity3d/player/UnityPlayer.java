// Stands in for the Unity engine's player view (com.unity3d.player.UnityPlayer): a plain FrameLayout
// in place of the game's surface; messages to the game's scripts are printed, one line each, and kept.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every message that reached the game, in order. */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public View getView() {
        return this;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("Unity <- " + object + "." + method + " " + message);
        // Only the message is kept here; the object and method are printed, then dropped.
        sent.add(message);
    }
}
