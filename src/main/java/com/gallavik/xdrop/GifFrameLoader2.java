package com.gallavik.xdrop;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import pl.droidsonroids.gif.c;

/**
 * Decodes GIF data into an animated pl.droidsonroids.gif.c drawable. Type 1 reads an InputStream,
 * type 0 a ByteBuffer. Streams are copied through byte arrays from the loader's array pool; the
 * frame buffer of a released drawable goes back to the bitmap pool.
 */
public final class GifFrameLoader2 implements ResourceDecoder {
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final int HEADER_SIZE = 6;

    public final BitmapPool bitmapPool;
    public final BytePool arrayPool;
    public final int type;

    public GifFrameLoader2(BitmapPool bitmapPool, BytePool arrayPool, int type) {
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
        this.type = type;
    }

    private static boolean isGifHeader(byte[] header, int length) {
        return length >= HEADER_SIZE && header[0] == 'G' && header[1] == 'I' && header[2] == 'F'
                && header[3] == '8' && (header[4] == '7' || header[4] == '9') && header[5] == 'a';
    }

    /** Only GIF data is taken; a stream that cannot be rewound is left to the other decoders. */
    @Override
    public boolean canDecode(Object obj, Options options) throws IOException {
        byte[] header = new byte[HEADER_SIZE];
        if (type == 0) {
            if (!(obj instanceof ByteBuffer)) {
                return false;
            }
            ByteBuffer buffer = ((ByteBuffer) obj).duplicate();
            int n = Math.min(HEADER_SIZE, buffer.remaining());
            buffer.get(header, 0, n);
            return isGifHeader(header, n);
        }
        if (!(obj instanceof InputStream) || !((InputStream) obj).markSupported()) {
            return false;
        }
        InputStream in = (InputStream) obj;
        in.mark(HEADER_SIZE);
        try {
            int n = 0;
            while (n < HEADER_SIZE) {
                int read = in.read(header, n, HEADER_SIZE - n);
                if (read == -1) {
                    break;
                }
                n += read;
            }
            return isGifHeader(header, n);
        } finally {
            in.reset();
        }
    }

    /** The drawable at the GIF's own size, or null when the data holds no decodable image. */
    @Override
    public Resource decode(Object obj, int width, int height, Options options) throws IOException {
        byte[] data;
        if (obj instanceof ByteBuffer) {
            ByteBuffer buffer = ((ByteBuffer) obj).duplicate();
            data = new byte[buffer.remaining()];
            buffer.get(data);
        } else {
            data = readAll((InputStream) obj);
        }
        c drawable = c.decode(data);
        return drawable != null ? new GifResource(drawable, bitmapPool) : null;
    }

    private byte[] readAll(InputStream in) throws IOException {
        byte[] buffer = arrayPool.get(BUFFER_SIZE, byte[].class);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            arrayPool.put(buffer);
        }
    }

    /** A decoded GIF drawable; release stops it and gives its frame buffer to the bitmap pool. */
    public static final class GifResource implements Resource, Initializable {
        public final c drawable;
        public final BitmapPool bitmapPool;

        public GifResource(c drawable, BitmapPool bitmapPool) {
            this.drawable = drawable;
            this.bitmapPool = bitmapPool;
        }

        @Override
        public Class getType() {
            return c.class;
        }

        @Override
        public Object get() {
            return drawable;
        }

        @Override
        public int getCount() {
            Bitmap frame = drawable.f_2;
            return frame.getRowBytes() * frame.getHeight() * drawable.a();
        }

        @Override
        public void initialize() {
            drawable.b().prepareToDraw();
        }

        @Override
        public void release() {
            drawable.stop();
            drawable.c();
            Bitmap frame = drawable.f_2;
            if (frame != null && !frame.isRecycled() && frame.isMutable()) {
                bitmapPool.put(frame);
            }
        }
    }
}
