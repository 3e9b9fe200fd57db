// Stand-in for the ad SDK's AdListener: callbacks about a banner's loading.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
