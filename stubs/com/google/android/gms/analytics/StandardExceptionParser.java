// Stand-in for Play services' analytics exception parser: describes an exception by its class, message
// and the place it was thrown.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        StackTraceElement[] trace = t.getStackTrace();
        return t.getClass().getSimpleName() + " (@" + (trace.length > 0 ? trace[0] : "?") + ") {" + threadName + "}";
    }
}
