// Stand-in for the ads SDK, which can't be had here: a banner size with no use.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
