package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;

/**
 * Several model loaders for one model and data class pair, combined: every loader that handles
 * the model contributes its fetcher, and the fetchers are tried in order (FallbackDataFetcher,
 * whose exception lists come from pool). The first contributing loader's key is the key. kind is
 * kept as given (1 for the loaders the registry combines).
 */
public final class MultiLoader implements ModelLoader {
    public final List loaders;
    public final ObjectPool pool;
    public final int kind;

    public MultiLoader(List loaders, ObjectPool pool, int kind) {
        this.loaders = loaders;
        this.pool = pool;
        this.kind = kind;
    }

    @Override
    public CacheKeyBundle buildLoadData(Object model, int width, int height, Options options) {
        CacheKey2 key = null;
        ArrayList fetchers = new ArrayList(loaders.size());
        for (Object item : loaders) {
            ModelLoader loader = (ModelLoader) item;
            if (!loader.handles(model)) {
                continue;
            }
            CacheKeyBundle data = loader.buildLoadData(model, width, height, options);
            if (data != null) {
                if (key == null) {
                    key = data.key;
                }
                fetchers.add(data.factory);
            }
        }
        if (fetchers.isEmpty() || key == null) {
            return null;
        }
        return new CacheKeyBundle(key, new FallbackDataFetcher(fetchers, pool));
    }

    @Override
    public boolean handles(Object model) {
        for (Object item : loaders) {
            if (((ModelLoader) item).handles(model)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "MultiLoader{loaders=" + loaders + '}';
    }
}
