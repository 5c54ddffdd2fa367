package com.gallavik.xdrop;

/**
 * Background job that reports a tip shown during a transfer; kind says which tip (5: the tip
 * shown while users are connected to this phone's hotspot).
 */
public final class AdTipsHelper extends BaseTask {
    public final int kind;

    public AdTipsHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public void doInBackground() throws Exception {
        ErrorReporter.logEvent(AppContext.context, "SH_AdTips", String.valueOf(kind));
    }
}
