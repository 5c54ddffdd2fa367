/*
 * Reports a load that failed after every attempt. The constructor keeps the attempts' failures in
 * an unmodifiable copy and makes the first of them the standard cause. getMessage appends each
 * failure's class and message in order.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A load that failed after every way of fetching was tried; causes holds each attempt's failure
 * in the order tried.
 */
public final class FetchException extends Exception {
    public final List<Throwable> causes;

    public FetchException(String message, List causes) {
        super(message);
        // A null list becomes empty, and a copy is kept so later changes to the caller's list do
        // not show here.
        this.causes = causes == null ? Collections.<Throwable>emptyList()
                : Collections.unmodifiableList(new ArrayList<Throwable>(causes));
        if (!this.causes.isEmpty()) {
            // The superclass constructor sets no cause, so initCause can set the first failure
            // here.
            initCause(this.causes.get(0));
        }
    }

    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder(super.getMessage());
        int n = causes.size();
        if (n > 0) {
            // For example, a message "Load failed" with two causes reads "Load failed, 2 causes:
            // (java.io.IOException: a) (java.lang.IllegalStateException: b)".
            sb.append(", ").append(n).append(n == 1 ? " cause:" : " causes:");
            for (Throwable t : causes) {
                sb.append(" (").append(t.getClass().getName()).append(": ").append(t.getMessage()).append(')');
            }
        }
        return sb.toString();
    }
}
