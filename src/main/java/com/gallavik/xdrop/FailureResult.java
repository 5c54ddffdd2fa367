/*
 * Serializable value wrapping the exception of a failed result. Equality compares the wrapped
 * errors through SizeFormatter.equalsSafe, while hashCode and toString delegate to the error
 * itself.
 */
package com.gallavik.xdrop;

import java.io.Serializable;

public final class FailureResult
implements Serializable {
    public final Throwable error;

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof FailureResult)) return false;
        object = ((FailureResult)object).error;
        if (!SizeFormatter.equalsSafe(this.error, object)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return this.error.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.error + ")";
    }

    public FailureResult(Exception exception) {
        this.error = exception;
    }
}
