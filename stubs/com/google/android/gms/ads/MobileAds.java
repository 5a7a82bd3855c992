/*
 * Stand-in for the Mobile Ads SDK's MobileAds: there is no ad service here, so initialize only
 * logs the app id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId);
    }
}
