/* Stand-in for Audience Network's MediaView: the stand-in ad has no media, so it takes no room. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /**
     * The ad is ignored here, where the real setNativeAd shows the ad's media.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
