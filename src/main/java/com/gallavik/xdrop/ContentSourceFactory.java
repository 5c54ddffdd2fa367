/*
 * Holds a ContentResolver and a kind code. build returns a ContentSourceLoader bound to this
 * factory for every kind, while openStream picks the task by kind: 0 and 1 give a ResolverTask
 * with that same mode, and any other kind gives a UriResolverTask with mode 1.
 */
package com.gallavik.xdrop;

import android.content.ContentResolver;
import android.net.Uri;

public final class ContentSourceFactory implements ActionFactory {

    public final ContentResolver resolver;
    public final int kind;

    public ContentSourceFactory(ContentResolver resolver, int kind) {
        this.kind = kind;
        this.resolver = resolver;
    }

    @Override
    public final ModelLoader build(UpdateManager multiFactory) {
        switch (kind) {
            default:
                return new ContentSourceLoader(this);
            case 1:
                return new ContentSourceLoader(this);
            case 0:
                return new ContentSourceLoader(this);
        }
    }

    public final TaskController openStream(Uri uri) {
        switch (kind) {
            default:
                return new UriResolverTask(1, uri, this.resolver);
            case 1:
                return new ResolverTask(this.resolver, uri, 1);
            case 0:
                return new ResolverTask(this.resolver, uri, 0);
        }
    }

}
