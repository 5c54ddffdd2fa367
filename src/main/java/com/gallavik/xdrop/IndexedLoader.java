package com.gallavik.xdrop;

/**
 * Loads a byte[] model: the bytes are their own key, and the converter turns them into the data
 * class it reports (a ByteBuffer or an InputStream). Type 0 is the only type the app builds.
 */
public final class IndexedLoader implements ModelLoader {
    public final int type;
    public final BytesDecoder converter;

    public IndexedLoader(int type, BytesDecoder converter) {
        this.type = type;
        this.converter = converter;
    }

    @Override
    public CacheKeyBundle buildLoadData(Object model, int width, int height, Options options) {
        byte[] bytes = (byte[]) model;
        return new CacheKeyBundle(new ModelKey(bytes), new BytesFetcher(bytes, converter));
    }

    @Override
    public boolean handles(Object model) {
        return model instanceof byte[];
    }

    /** Hands the converted bytes over at once. */
    public static final class BytesFetcher implements TaskController {
        public final byte[] bytes;
        public final BytesDecoder converter;

        public BytesFetcher(byte[] bytes, BytesDecoder converter) {
            this.bytes = bytes;
            this.converter = converter;
        }

        @Override
        public void submit(Priority priority, ResultCallback2 callback) {
            callback.onSuccess(converter.decode(bytes));
        }

        @Override
        public void execute() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class getTaskClass() {
            return converter.getResourceClass();
        }

        @Override
        public int getPriority() {
            return 1;
        }
    }
}
