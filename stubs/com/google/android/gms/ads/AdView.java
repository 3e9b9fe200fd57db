// Stand-in for the ad SDK's AdView: an empty frame that serves no ad, so it takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;
    private boolean failurePending;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No ad is ever served. The failure goes to the listener now, or when one is set later.
    public void loadAd(AdRequest request) {
        failurePending = true;
        tellListener();
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
        tellListener();
    }

    private void tellListener() {
        if (adListener != null && failurePending) {
            failurePending = false;
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }
}
