package com.gallavik.xdrop;

import java.io.IOException;

/** One step of a call: it may change the request, proceed along the chain, and change the response. */
public interface Interceptor {
    Response intercept(Chain chain) throws IOException;
}
