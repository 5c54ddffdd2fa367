/*
 * Static helpers that pick an image source for a file, a collection or a URL, build Glide request
 * options (placeholder, crop, corner radius, priority, caching) and bind the result to an
 * ImageView. The entry points displayThumbnail, displayByType, loadResourceId, loadUrl and
 * displayForSource first return if the activity is gone. They then run inside a catch of
 * Throwable, so a failed load leaves the view as it was. displayForSource sends local items to
 * displayByType, which dispatches to the per-type photo, video and music helpers, and sends shared
 * items to loadUrl. A positive Integer tag under R.id.corner on the view sets the corner radius
 * for photo and URL loads.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.UUID;

/**
 * 图片加载器
 */
public abstract class MediaImageLoader {

    /**
     * Uses the collection's own thumbnail URL when it is non-empty and valid. Otherwise it falls
     * back to the first local item with the same type and collection id. Each of these requests
     * gets the crop transformation, an overlay of the content_file_pic_more_big drawable, and res
     * as placeholder.
     */
    public static void displayThumbnail(final Context ctx, final CollectionInfo cI, final ImageView displayer, final int res) {
        if (AppUtils.isActivityGone(ctx)) {
            return;
        }

        try {
            SingletonState simpleOptions = new SingletonState();
            simpleOptions = (SingletonState) simpleOptions.transform(new CropTransformation(), new OverlayTransformation(ctx, R.drawable.content_file_pic_more_big));
            simpleOptions = (SingletonState) simpleOptions.placeholder(res);

            if (!TextUtils.isEmpty(cI.thumbUri) && DateUtils.isValidUrl(cI.thumbUri)) {

                RequestBuilder rb = com.bumptech.glide.Glide.getRetriever(ctx).get(ctx).load(cI.thumbUri);
                RequestBuilder req = rb.apply(simpleOptions);
                ImageTransitionOptions options = new ImageTransitionOptions();
                options.factory = new ReaderProvider(300, false);
                req.transition(options).into(displayer);
            } else {

                AppListAdapter ca = ActionHandler.getInstance().getLocalCategory();
                try {
                    // Throws when the local category is null or no item matches, since get(0) on
                    // an empty list fails. The inner catch then loads the res drawable alone,
                    // without the crop and overlay options.
                    FileItem ct = ca.findItems(cI.type, cI.collectionId).get(0);
                    String source = ct.path;
                    ContentType type = ContentTypeResolver.resolve(ct);
                    // Photos and videos load from the file path as a bitmap with the wrapped
                    // transition. Any other type passes the FileItem itself as the model, with the
                    // shared defaultOptions transition.
                    if (type.equals(ContentType.PHOTO) || type.equals(ContentType.VIDEO)) {

                        RequestBuilder requestBuilder = com.bumptech.glide.Glide.getRetriever(ctx).get(ctx).asBitmap().load(source);
                        RequestBuilder req = requestBuilder.apply(simpleOptions);
                        ImageTransitionOptions options = new ImageTransitionOptions();
                        options.factory = new TransitionFactoryWrapper(3, new ReaderProvider(300, false));
                        req.transition(options).into(displayer);
                    } else {
                        com.bumptech.glide.Glide.getRetriever(ctx).get(ctx).load(ct).apply(simpleOptions).transition(defaultOptions).into(displayer);
                    }
                } catch (Throwable ignored) {
                    com.bumptech.glide.Glide.getRetriever(ctx).get(ctx).load(res).into(displayer);
                }
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * Chooses a loader by the content type resolved for the item. Types other than photo, video
     * and music load the FileItem itself as the model, with only the placeholder applied.
     */
    public static void displayByType(
            final Context ctx, final FileItem dItem, final ImageView displayer, final int res) {
        if (AppUtils.isActivityGone(ctx)) {
            return;
        }

        try {
            ContentType type = ContentTypeResolver.resolve(dItem);
            if (type.equals(ContentType.PHOTO)) {
                displayPhotoThumb(ctx, dItem, displayer, res);
            } else if (type.equals(ContentType.VIDEO)) {
                displayVideoThumb(ctx, dItem, displayer, res);
            } else if (type.equals(ContentType.MUSIC)) {
                displayMusicThumb(ctx, dItem, displayer, res);
            } else {
                SingletonState simpleOptions = new SingletonState();
                simpleOptions = (SingletonState) simpleOptions.placeholder(res);

                com.bumptech.glide.Glide.with(ctx).load(dItem).apply(simpleOptions).transition(defaultOptions).into(displayer);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Transition shared by most loads in this class; it is built once in the static block below
     * and the same instance is reused for every request.
     */
    public static final ImageTransitionOptions defaultOptions;

    static {
        ImageTransitionOptions options = new ImageTransitionOptions();
        options.factory = new ReaderProvider(300, true);
        defaultOptions = options;
    }

    /**
     * Music thumbnails get a corner radius of 10 at high priority. Like the photo and video
     * helpers, this method has no activity check or catch of its own, so any caller other than
     * displayByType sees its exceptions.
     */
    public static void displayMusicThumb(Context ctx, FileItem dItem, final ImageView displayer, int res) {
        SingletonState simpleOptions = new SingletonState();
        simpleOptions = (SingletonState) ((SingletonState) simpleOptions.placeholder(res)).transform(new CropTransformation(), new CornerTransformation(10));
        simpleOptions = (SingletonState) simpleOptions.priority(Priority.HIGH);

        com.bumptech.glide.Glide.with(ctx).load(dItem).apply(simpleOptions).transition(defaultOptions).into(displayer);
    }

    public static void displayPhotoThumb(Context ctx, FileItem dItem, final ImageView displayer, int res) {
        String source;

        source = dItem.path;
        if (TextUtils.isEmpty(source)) {
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dItem.mediaId);
            source = uri.toString();
        }

        SingletonState simpleOptions = new SingletonState();
        simpleOptions = (SingletonState) simpleOptions.placeholder(res);
        simpleOptions = (SingletonState) simpleOptions.centerCrop();
        simpleOptions = (SingletonState) simpleOptions.priority(Priority.HIGH);

        // The radius comes from the view's tag, so it follows whatever tag was last set on this
        // view. Zero, negative or non-Integer tags add no rounding.
        final Object tag = displayer.getTag(R.id.corner);
        if (tag instanceof Integer && ((Integer) tag) > 0) {
            simpleOptions = (SingletonState) simpleOptions.transform(new CropTransformation(), new CornerTransformation((Integer) tag));
        }

        RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(ctx).asBitmap().load(source);
        RequestBuilder req = requestBuilder.apply(simpleOptions);
        ImageTransitionOptions options = new ImageTransitionOptions();
        options.factory = new TransitionFactoryWrapper(3, new ReaderProvider(300, false));
        req.transition(options).into(displayer);
    }

    /**
     * Uses the same empty-path fallback as the photo helper, but against the video table. The
     * fixed radius of 5 matches the tag displayForSource sets for shared videos.
     */
    public static void displayVideoThumb(final Context ctx, final FileItem dItem, final ImageView displayer, final int res) {
        String source;

        source = dItem.path;
        if (TextUtils.isEmpty(source)) {
            final Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, dItem.mediaId);
            source = uri.toString();
        }

        SingletonState simpleOptions = new SingletonState();
        simpleOptions = (SingletonState) ((SingletonState) simpleOptions.placeholder(res)).transform(new CropTransformation(), new CornerTransformation(5));
        simpleOptions = (SingletonState) simpleOptions.priority(Priority.HIGH);

        com.bumptech.glide.Glide.with(ctx).load(source).apply(simpleOptions).transition(defaultOptions).into(displayer);
    }

    /**
     * Loads a drawable resource through the given request manager at high priority, using the
     * RESOURCE disk cache strategy.
     */
    public static void loadResourceId(final PhotoComponent requestBuilder, final int res, final ImageView iv) {
        if (AppUtils.isActivityGone(iv.getContext())) {
            return;
        }

        try {
            SingletonState simpleOptions = new SingletonState();
            simpleOptions = (SingletonState) simpleOptions.priority(Priority.HIGH);
            simpleOptions = (SingletonState) simpleOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            requestBuilder.load(res).apply(simpleOptions).into(iv);
        } catch (Throwable ignored) {
        }
    }

    public static void loadUrl(Context ctx, String json, ImageView iv, int res) {
        if (AppUtils.isActivityGone(ctx)) {
            return;
        }

        final PhotoComponent manager;
        try {
            // Getting the request manager happens inside the try, so a failure there is swallowed
            // just like a failed load.
            manager = com.bumptech.glide.Glide.with(ctx);
            loadUrlWithManager(manager, json, iv, res);
        } catch (Throwable ignored) {
        }
    }

    public static void loadUrlWithManager(final PhotoComponent requestBuilder, final String json, final ImageView iv, final int res) {
        try {
            // With no URL, the placeholder resource itself is loaded, without the timeout, cache
            // or corner options built below.
            if (TextUtils.isEmpty(json)) {
                requestBuilder.load(res).into(iv);
                return;
            }

            SingletonState simpleOptions = new SingletonState();
            simpleOptions = (SingletonState) simpleOptions.placeholder(res);
            simpleOptions = (SingletonState) simpleOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            simpleOptions = (SingletonState) simpleOptions.timeout(3000);

            final Object tag = iv.getTag(R.id.corner);
            if (tag instanceof Integer && ((Integer) tag) > 0) {
                simpleOptions = (SingletonState) simpleOptions.transform(new CropTransformation(), new CornerTransformation((Integer) tag));
            }

            if ((json.startsWith("http://") || json.startsWith("https://")) && !TextUtils.isEmpty(null)) {
                UrlImageTarget vt = new UrlImageTarget(iv);
                String traceId = UUID.randomUUID().toString().replaceAll("-", "");

                HeaderBuilder builder = new HeaderBuilder();
                builder.addHeader("portal", null);
                builder.addHeader("trace_id", traceId);
                // Marks the built map as shared again, so a later addHeader on this builder copies
                // it instead of changing the map wrapped by RequestHeaders.
                builder.copyOnWrite = true;
                RequestHeaders headers = new RequestHeaders(builder.headers);

                final UrlKey u = new UrlKey(json, headers);
                RequestBuilder request = requestBuilder.load(u).apply(simpleOptions).transition(defaultOptions).listener(vt);
                request.into(vt, request, CallbackExecutors.DEFAULT);
            } else {

                // Loads the string as the model, with the options built above and the shared
                // transition.
                requestBuilder.load(json).apply(simpleOptions).transition(defaultOptions).into(iv);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Local sources, including a null adapter, go through displayByType. A ShareLink adapter
     * builds a remote thumbnail URL instead. Any other adapter type leaves the view unchanged.
     */
    public static void displayForSource(AppListAdapter ca, Context ctx, FileItem dItem, final ImageView displayer, final int res) {
        if (AppUtils.isActivityGone(ctx)) {
            return;
        }

        try {
            if (ca == null || ca instanceof LocalMediaProvider || ca instanceof DatabaseHolder) {
                displayByType(ctx, dItem, displayer, res);
            } else if (ca instanceof ShareLink) {
                ContentType type = ContentTypeResolver.resolve(dItem);
                // Sets the corner tag so loadUrlWithManager rounds shared videos by 5 and music by
                // 10, the same radii the local helpers use. Photos keep whatever tag the view
                // already carries.
                if (type == ContentType.VIDEO) {
                    displayer.setTag(R.id.corner, 5);
                } else if (type == ContentType.MUSIC) {
                    displayer.setTag(R.id.corner, 10);
                }

                ThumbnailUrlBuilder dp = ((ShareLink) ca).urlBuilder;
                ContentType t = dItem.type;
                String id = dItem.mediaId;
                String groupId = dItem.getGroupId();
                // Passes the view's current size; before layout, getWidth and getHeight return 0.
                final String url = dp.buildUrl(t, id, groupId, displayer.getWidth(), displayer.getHeight());
                loadUrl(ctx, url, displayer, res);
            }
        } catch (Throwable ignored) {
        }
    }
}
