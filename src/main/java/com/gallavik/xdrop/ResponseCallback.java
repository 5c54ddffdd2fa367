package com.gallavik.xdrop;

import java.io.IOException;

/** Result of an asynchronous call: exactly one of the two methods runs. */
public interface ResponseCallback {
    void onResponse(Response response) throws IOException;

    void onFailure(IOException e);
}
