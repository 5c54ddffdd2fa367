package com.gallavik.xdrop;

/**
 * A byte array held as a resource (for example a GIF's encoded bytes); its size is the array's
 * length and there is no memory to give back.
 */
public final class BytesResource implements Resource {
    public final byte[] bytes;

    public BytesResource(byte[] bytes) {
        PrefUtils.checkNotNull(bytes, "Argument must not be null");
        this.bytes = bytes;
    }

    @Override
    public Class getType() {
        return byte[].class;
    }

    @Override
    public Object get() {
        return bytes;
    }

    @Override
    public int getCount() {
        return bytes.length;
    }

    @Override
    public void release() {
    }
}
