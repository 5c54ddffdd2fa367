package com.gallavik.xdrop;

/**
 * Retries the receiver page's hotspot after a failure: the server and the hotspot are started
 * again, at most attempts times in all (each failure posts the next try).
 */
public final class HotspotTask extends ErrorCallback {
    public final HotspotSharePage page;
    public final boolean debug;
    public final int attempts;
    private static int tries;

    public HotspotTask(HotspotSharePage page, boolean debug, int attempts) {
        this.page = page;
        this.debug = debug;
        this.attempts = attempts;
    }

    /** The hotspot came up: the next failure starts counting again. */
    public static synchronized void reset() {
        tries = 0;
    }

    @Override
    public void onPostExecute(Exception e) {
        synchronized (HotspotTask.class) {
            if (++tries > attempts) {
                tries = 0;
                page.setState(0);
                return;
            }
        }
        if (page.visible || page.navigator == null) {
            return;
        }
        page.stopServer();
        page.startServer(debug);
        page.navigator.start(true);
    }
}
