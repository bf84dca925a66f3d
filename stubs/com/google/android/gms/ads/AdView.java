/*
 * Stand-in for the ads SDK's AdView (the ads service is not rebuilt and its SDK is not served
 * here): a banner that serves no ad and shows plainly that one was asked for.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }
}
