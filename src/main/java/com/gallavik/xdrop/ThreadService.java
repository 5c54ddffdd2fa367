package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;

/** Handler of one MainService job: gets the service, the start intent and its JobData (or null). */
public interface ThreadService {
    void handle(Context context, Intent intent, String data);
}
