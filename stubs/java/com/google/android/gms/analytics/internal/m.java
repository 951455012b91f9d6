// Stand-in for Google Analytics' obfuscated internal helper (com.google.android.gms.analytics.internal.m):
// a(boolean) writes a flag as a hit parameter value ("1" or "0").
package com.google.android.gms.analytics.internal;

public final class m {
    private m() {
    }

    public static String a(boolean flag) {
        return flag ? "1" : "0";
    }
}
