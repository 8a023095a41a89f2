// Stand-in for Google Analytics' exception parser (com.google.android.gms.analytics), which no
// registry serves: describes the root cause, its first stack frame in the app's or the given
// packages (else its first frame) and the thread.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {

    private final List<String> mPackages = new ArrayList<>();

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        mPackages.add(context.getPackageName());
        if (additionalPackages != null) {
            mPackages.addAll(additionalPackages);
        }
    }

    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StackTraceElement[] trace = cause.getStackTrace();
        StackTraceElement frame = trace.length > 0 ? trace[0] : null;
        search:
        for (StackTraceElement element : trace) {
            for (String pkg : mPackages) {
                if (element.getClassName().startsWith(pkg)) {
                    frame = element;
                    break search;
                }
            }
        }
        StringBuilder sb = new StringBuilder(cause.getClass().getSimpleName());
        if (frame != null) {
            sb.append(" (@").append(frame.getClassName()).append(':').append(frame.getMethodName())
                    .append(':').append(frame.getLineNumber()).append(')');
        }
        if (threadName != null) {
            sb.append(" {").append(threadName).append('}');
        }
        return sb.toString();
    }
}
