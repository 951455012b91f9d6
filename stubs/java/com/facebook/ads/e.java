// Stand-in for the Facebook Audience Network SDK's obfuscated banner size (com.facebook.ads.e,
// AdSize): full width, 50 or 90 dp high.
package com.facebook.ads;

public class e {
    public static final e BANNER_HEIGHT_50 = new e(50);
    public static final e BANNER_HEIGHT_90 = new e(90);

    final int height;

    private e(int height) {
        this.height = height;
    }
}
