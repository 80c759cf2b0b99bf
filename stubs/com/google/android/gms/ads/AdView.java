// Stand-in for the ad SDK's AdView (com.google.android.gms.ads; the ad service can't be had here):
// an empty banner place that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad can be fetched, so the view stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
