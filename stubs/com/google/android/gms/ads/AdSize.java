// Stand-in for Google's Mobile Ads SDK, which the registries here do not serve: only the banner size.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the SDK's 320x50 banner.
     */
    public static final AdSize BANNER = new AdSize();
}
