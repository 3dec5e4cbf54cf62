// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which cannot be had here.
// initialize does nothing and makes no outside call.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
