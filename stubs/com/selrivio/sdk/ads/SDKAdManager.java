/*
 * Stand-in (not the SDK's ad code) for the banner the SDK's screens show through an ad network
 * that is not here: the banner stays empty.
 */
package com.selrivio.sdk.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class SDKAdManager {
    public SDKAdManager(Activity activity) {
    }

    public void loadBannerAd(LinearLayout container) {
    }
}
