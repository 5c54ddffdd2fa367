/*
 * Declares image inspection: reading an orientation from a stream with a BytePool, and detecting
 * the Glide ImageHeaderParser.ImageType from either a stream or a ByteBuffer.
 */
package com.gallavik.xdrop;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public interface ImageParser {

	int getOrientation(InputStream is, BytePool byteArrayPool) throws IOException;

	public ImageHeaderParser.ImageType getTypeFromStream(InputStream is) throws IOException;

	public ImageHeaderParser.ImageType getTypeFromBuffer(ByteBuffer buffer) throws IOException;

}
