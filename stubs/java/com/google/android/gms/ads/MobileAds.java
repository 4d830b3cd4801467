// Stand-in for Google Mobile Ads, which is not rebuilt here: initialize only logs, and no ad is
// ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
  public static void initialize(Context context) {
    Log.i("MobileAds", "initialize: ads are not available in this build");
  }
}
