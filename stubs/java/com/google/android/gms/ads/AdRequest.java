// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads): an empty
// request; ERROR_CODE_NO_FILL is the code a load fails with when no ad can be had.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
