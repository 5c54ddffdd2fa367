/*
 * Produces one resource and reports it through a callback; type selects the job and how source and
 * model are cast. Type 0 resolves the content Uri in model to a File, using the Context in source.
 * Type 1 decodes the byte array in source with the BytesDecoder in model. Any other type loads a
 * Bitmap for the FileItem model, first from the AppListAdapter in source and then from
 * BitmapSaver. getTaskClass reports the class that submit delivers for the same type.
 */
package com.gallavik.xdrop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public final class ResourceFetcher implements TaskController {

    public final int type;

    public final Object model;

    public final Object source;

    public ResourceFetcher(Object source, Object model, int type) {
        this.type = type;
        this.source = source;
        this.model = model;
    }

    @Override
    public final Class getTaskClass() {
        // Must agree with what submit passes to onSuccess: File for type 0, the decoder's own
        // class for type 1, Bitmap otherwise.
        switch (type) {
           case 0:
              return File.class;
           case 1:
              return ((BytesDecoder) model).getResourceClass();
           default:
              return Bitmap.class;
        }
     }

     @Override
     public final void execute() {
        int type = this.type;
     }

     private final void releaseE() {
     }

     @Override
     public final void submit(Priority priority, ResultCallback2 callback) {
        switch (type) {
           case 0:
              Context context = (Context) source;
              ContentResolver cr = context.getContentResolver();
              // Only the MediaColumns.DATA column is requested. If the query returns a null
              // cursor, the path stays null.
              Cursor cursor = cr.query((Uri) model, dataColumns, null, null,
                    null);

              String filePath = null;
              if (cursor != null) {
                 try {
                    // Only the first row is used. The finally block closes the cursor even if
                    // getColumnIndexOrThrow throws; that exception then leaves submit without
                    // reaching the callback.
                    if (cursor.moveToFirst()) {
                       filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA));
                    }
                 } finally {
                    cursor.close();
                 }
              }

              // Null and empty paths both count as not found and are reported as a
              // FileNotFoundException naming the Uri.
              if (TextUtils.isEmpty(filePath)) {
                 callback.onFailure(new FileNotFoundException("Failed to find file path for: " + (Uri) model));
              } else {
                 callback.onSuccess(new File(filePath));
              }
              return;
           case 1:
              callback.onSuccess(
                    ((BytesDecoder) model).decode((byte[]) source));
              return;
           default:
              FileItem info = (FileItem) model;
              Bitmap bm = null;
              try {
                 // An exception from the adapter is swallowed and treated like a null icon, so
                 // BitmapSaver still gets a try.
                 bm = ((AppListAdapter) source).loadIcon(info);
              } catch (Exception ignored) {
              }
          
              if (bm == null) {
                  try {
                      // A CodedException goes to the callback and ends the call. Only a null
                      // result with no exception reaches the generic failure below.
                      bm = BitmapSaver.loadBitmap(AppContext.context, info);
                  } catch (CodedException e) {
                      callback.onFailure(e);
                      return;
                  }
              }
          
              if (bm != null) {
                 callback.onSuccess(bm);
              } else {
                 callback.onFailure(new Exception("ContentLoader failed"));
              }
              return;
        }
     }

     @Override
     public final void cancel() {
        int type = this.type;
     }

     private final void releaseF() {
     }

     private final void releaseG() {
     }

     private final void releaseH() {
     }

     /**
      * Every type reports priority 1.
      */
     @Override
     public final int getPriority() {
        switch (type) {
           case 0:
              return 1;
           case 1:
              return 1;
           default:
              return 1;
        }
     }

     private final void releaseI() {
     }

     private final void releaseJ() {
     }

    public static final String[] dataColumns = new String[] { MediaColumns.DATA };

}
