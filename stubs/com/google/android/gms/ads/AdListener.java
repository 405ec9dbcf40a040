// Stand-in for the ads SDK, which can't be had here: no ad calls it.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
