package com.gallavik.xdrop;

/**
 * The receiver page's start (kind 0) and stop (kind 1), run on the main thread. Start brings up
 * the page's server and its hotspot session; stop takes both down.
 */
public final class PresenterTask extends ErrorCallback {
    public final HotspotSharePage page;
    public final int kind;

    public PresenterTask(HotspotSharePage page, int kind) {
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void onPostExecute(Exception e) {
        if (kind == 0) {
            if (page.visible || page.navigator == null || page.presenter == null) {
                return;
            }
            page.startServer(false);
            page.navigator.start(false);
        } else {
            page.stopServer();
        }
    }
}
