/*
 * Points a MediaMetadataRetriever at one kind of source chosen by kind: 3 an AssetFileDescriptor,
 * 4 a ByteBuffer, any other value a ParcelFileDescriptor. Its ActionCallback start and stop hooks
 * do nothing.
 */
package com.gallavik.xdrop;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import java.nio.ByteBuffer;

public final class RetrieverDataSource implements ActionCallback {
    public final int kind;

    public RetrieverDataSource(int kind) {
        this.kind = kind;
    }

    @Override // com.gallavik.xdrop.ActionCallback
    public void onStart() {
    }

    @Override // com.gallavik.xdrop.ActionCallback
    public void onStop() {
    }

    public void setDataSource(MediaMetadataRetriever mediaMetadataRetriever, Object obj) {
        switch (kind) {
            case 3:
                AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) obj;
                // The offset and length limit reading to that region of the underlying file.
                mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                return;
            case 4:
                // The buffer is wrapped in a ByteBufferMediaDataSource so the retriever reads from
                // memory.
                mediaMetadataRetriever.setDataSource(new ByteBufferMediaDataSource((ByteBuffer) obj));
                return;
            default:
                mediaMetadataRetriever.setDataSource(((ParcelFileDescriptor) obj).getFileDescriptor());
                return;
        }
    }
}
