// Stand-in for Google Analytics' obfuscated exception parser (com.google.android.gms.analytics.i):
// a(description, throwable) gives a short description of the exception and where it was thrown.
package com.google.android.gms.analytics;

import android.content.Context;

public class i {

    public i(Context context) {
    }

    public String a(String description, Throwable throwable) {
        if (throwable == null) {
            return description;
        }
        StringBuilder sb = new StringBuilder();
        if (description != null) {
            sb.append(description).append(' ');
        }
        sb.append(throwable.getClass().getSimpleName());
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace != null && trace.length > 0) {
            sb.append(" (@").append(trace[0].getClassName()).append(':').append(trace[0].getMethodName())
                    .append(':').append(trace[0].getLineNumber()).append(')');
        }
        return sb.toString();
    }
}
