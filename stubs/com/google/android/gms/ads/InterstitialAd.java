/*
 * Stand-in for Google Mobile Ads' interstitial (an ad service, not rebuilt): loadAd makes a blank ad
 * ready at once; show() puts a plain full-screen "Ad" on screen and leaves the ad unloaded; tapping
 * it closes it, which calls the listener's onAdClosed().
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {

    private final Context context;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) { this.context = context; }

    /**
     * The id is ignored here; the real InterstitialAd loads its ads from that ad unit.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) { loaded = true; }

    public boolean isLoaded() { return loaded; }

    public void show() {
        loaded = false;
        Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextSize(48);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(120, 30, 30));
        view.setOnClickListener(v -> ad.dismiss());
        ad.setContentView(view);
        ad.setOnDismissListener(d -> listener.onAdClosed());
        ad.show();
    }
}
