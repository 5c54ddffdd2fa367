package com.gallavik.xdrop;

import android.graphics.Bitmap;

/**
 * The "local" content source the screens use: the device's own content (the wrapped provider)
 * behind the kept containers and items of AppListAdapter, so each content path is read once until
 * apps or media change.
 */
public final class DatabaseHolder extends AppListAdapter {
    public final AppListAdapter provider;

    public DatabaseHolder(AppListAdapter provider) {
        this.provider = provider;
    }

    @Override
    public String getSourceName() {
        return provider.getSourceName();
    }

    @Override
    public ItemContainer load(ContentType type, String path) {
        return provider.load(type, path);
    }

    @Override
    public ItemContainer loadContainer(ContentType type, String path) throws ContentException {
        return provider.loadContainer(type, path);
    }

    @Override
    public FileItem loadItem(ContentType type, String path) throws ContentException {
        return provider.loadItem(type, path);
    }

    @Override
    public void update(ItemContainer container) throws ContentException {
        provider.update(container);
    }

    @Override
    public Bitmap getThumbnail(ContentItem2 item) throws CodedException {
        return provider.getThumbnail(item);
    }
}
