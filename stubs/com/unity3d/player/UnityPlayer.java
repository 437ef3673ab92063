/*
 * Stand-in for the Unity engine's player view, which is not rebuilt here: a plain view of one solid
 * colour with only what the activity calls. UnitySendMessage logs what reaches the game (tag Unity).
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(30, 40, 90));
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }

    /**
     * Drops the event and returns false here; the real player passes input to the engine.
     */
    public boolean injectEvent(InputEvent event) { return false; }

    public void configurationChanged(Configuration newConfig) {}

    public void windowFocusChanged(boolean hasFocus) {}

    public void lowMemory() {}

    public void start() {}

    public void resume() {}

    public void pause() {}

    public void stop() {}

    public void quit() {}
}
