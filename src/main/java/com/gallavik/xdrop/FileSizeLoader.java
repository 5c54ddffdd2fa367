/*
 * Background task that works out a gift-box row's file size and caches it on the node. The onError
 * callback then writes the formatted size to the holder, but only if it still shows the same row.
 */
package com.gallavik.xdrop;

import android.view.View;

import java.io.File;

public final class FileSizeLoader extends BaseTask {
	
	public final GiftBoxAdapter owner;
	
	public final AlbumNode fileInfo;
	
	public final int position;
	
	public final GiftBoxViewHolder holder;
	
	public long fileSize = 0;

    public FileSizeLoader(GiftBoxAdapter owner, AlbumNode fileInfo,
							int position, GiftBoxViewHolder holder) {
    	
    	this.owner = owner;
        this.fileInfo = fileInfo;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onError(Exception e) {
    	
    	int position2 = holder.position;

        // The holder may have been rebound to another row meanwhile
        if (position != position2) {

            return;
        }
        holder.sizeView.setVisibility(View.VISIBLE);
        holder.sizeView.setText(SizeFormatter.format(this.fileSize));
    }

    @Override
    public final void computeSize() {
    	
        // A negative size counts as unknown. The computed size is stored back on the node, so
        // later loads skip the disk.
        if (fileInfo.size < 0) {
            final String filePath = fileInfo.path;
            final File file2 = new File(filePath);
            fileInfo.size = DateUtils.sizeOf(file2);
        }
        fileSize = fileInfo.size;
    }
}
