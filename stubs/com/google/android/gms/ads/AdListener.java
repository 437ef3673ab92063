/* Stand-in for Google Mobile Ads (an ad service, not rebuilt): what an ad tells its listener. */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}
}
