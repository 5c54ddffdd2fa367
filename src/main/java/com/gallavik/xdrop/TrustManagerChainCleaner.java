/*
 * Cleans a certificate chain by reflectively calling the given method on the target with the chain
 * as an X509Certificate array, the string "RSA" and the host, and returns the List it yields.
 */
package com.gallavik.xdrop;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class TrustManagerChainCleaner extends NetworkState {
    public final Object target;
    public final Method method;

    public TrustManagerChainCleaner(Object target, Method method) {
        this.target = target;
        this.method = method;
    }

    @Override
    public final List clean(String host, List chain) {
        try {
            X509Certificate[] certificates = (X509Certificate[]) chain.toArray(new X509Certificate[chain.size()]);
            return (List) this.method.invoke(this.target, new Object[]{certificates, "RSA", host});
        } catch (InvocationTargetException e) {
            // A failure inside the invoked method surfaces as SSLPeerUnverifiedException with the
            // original as cause, rethrown unchecked through sneakyThrow.
            SSLPeerUnverifiedException exception = new SSLPeerUnverifiedException(e.getMessage());
            exception.initCause(e);
            throw sneakyThrow(exception);
        } catch (IllegalAccessException e2) {
            // An access failure means the method object cannot be called at all, and it is raised
            // as an AssertionError.
            throw new AssertionError(e2);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // All instances compare equal regardless of target or method, and hashCode returns a
        // constant 0 to stay consistent with that.
        return obj instanceof TrustManagerChainCleaner;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
