/*
 * Decodes a full bitmap for a SubsamplingScaleImageView off the main thread and hands it, with its
 * EXIF orientation, back to the view. The view, context and source are weakly held, so if any has
 * been collected the background step returns null without decoding. A decoder is created fresh
 * from the source's decoder class on each run, and failures, OutOfMemoryError included, are logged
 * and kept in exception for onPostExecute to pass to the view's failure handler.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.gallavik.player.photo.subscaleview.SubsamplingScaleImageView;
import com.gallavik.player.photo.subscaleview.decoder.SkiaImageDecoder;

import java.lang.ref.WeakReference;

public final class ImageLoadTask extends AsyncTask<Void, Void, Integer> {
	public final WeakReference<SubsamplingScaleImageView> viewRef;	
	public final WeakReference<Context> contextRef;
	public final WeakReference<ClassImageSource> sourceRef;	
	public final Uri uri;
	public final boolean previewMode;
	public Bitmap bitmap;
	public Exception exception;

	public ImageLoadTask(SubsamplingScaleImageView view, Context context, ClassImageSource source, Uri uri) {
		viewRef = new WeakReference<SubsamplingScaleImageView>(view);
		contextRef = new WeakReference<Context>(context);
		sourceRef = new WeakReference<ClassImageSource>(source);
		this.uri = uri;
		this.previewMode = false;
	}	
	@Override
	public final Integer doInBackground(Void... voids) {
		try {
			String sourceUri = uri.toString();
			Context context = contextRef.get();
			ClassImageSource source = sourceRef.get();
			SubsamplingScaleImageView view = viewRef.get();
			if (context != null && source != null && view != null) {
				view.debug("BitmapLoadTask.doInBackground");
				// The decoder class must produce a SkiaImageDecoder; otherwise the cast throws and
				// the failure is recorded like any other.
				bitmap = ((SkiaImageDecoder) source.decoderClass.newInstance()).decode(context, uri);
				// A non-null orientation is what onPostExecute treats as success, together with a
				// non-null bitmap.
				return SubsamplingScaleImageView.getExifOrientation(view, context, sourceUri);
			}
		} catch (Exception e) {
			Log.e("SubsamplingScaleImageView", "Failed to load bitmap", e);
			exception = e;
		} catch (OutOfMemoryError e) {
			Log.e("SubsamplingScaleImageView", "Failed to load bitmap - OutOfMemoryError", e);
			// OutOfMemoryError is wrapped so the failure path only ever has to hold an Exception.
			exception = new RuntimeException(e);
		}
		return null;
	}

	@Override
	public final void onPostExecute(Integer orientation) {
		SubsamplingScaleImageView view = viewRef.get();
		if (view != null) {
			if (bitmap != null && orientation != null) {
				if (previewMode) {
					synchronized (view) {
						view.debug("onPreviewLoaded");
						if (view.bitmap == null && !view.imageLoadedSent) {
							view.bitmap = bitmap;
							view.bitmapIsPreview = true;
							if (view.checkReady()) {
								view.invalidate();
								view.requestLayout();
							}
						} else {
							bitmap.recycle();
						}
					}
				} else {
					view.onImageLoaded(orientation, bitmap);
				}
			} else if (exception != null && view.onImageEventListener != null) {
				if (previewMode) {
					((LoadFailureHandler) ((ItemClickListener) view.onImageEventListener).value).handleFailure();
				} else {
					((LoadFailureHandler) ((ItemClickListener) view.onImageEventListener).value).handleFailure();
				}
			}
		}
	}
}
