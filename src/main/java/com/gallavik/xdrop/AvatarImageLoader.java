/*
 * Loads user avatars into ImageViews and exports the local avatar as text. An avatar index of 9
 * selects a custom picture: the app-private avatar.png, or base64 data carried on a DeviceInfo2 or
 * UserRequest. Any other index picks a bundled icon from DEFAULT_ICONS, and values outside
 * 1..PRESET_COUNT fall back to index 0. The custom loads go through Glide with the shared
 * white-ringed circleStyle transform and a cache signature. The load methods swallow every
 * failure. readAvatarBase64 turns avatar.png into an upright JPEG base64 string. loadPresetIcon
 * shares a fallback drawable through ToastUtil so that later out-of-memory failures can still
 * return an icon.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public abstract class AvatarImageLoader {

    /**
     * Index 0 is the generic default icon and indices 1 to 8 are the presets; every lookup below
     * clamps its index into this array.
     */
    public static final int[] DEFAULT_ICONS = new int[]{
            R.drawable.common_preset_user_default_icon,
            R.drawable.common_preset_user_icon_1,
            R.drawable.common_preset_user_icon_2,
            R.drawable.common_preset_user_icon_3,
            R.drawable.common_preset_user_icon_4,
            R.drawable.common_preset_user_icon_5,
            R.drawable.common_preset_user_icon_6,
            R.drawable.common_preset_user_icon_7,
            R.drawable.common_preset_user_icon_8
    };

    /**
     * Evaluates to 8 because the default at index 0 is excluded. The checks "type < 1 || type >=
     * PRESET_COUNT + 1" keep exactly 1..8, so 0, negatives and 9 all map to index 0.
     */
    public static final int PRESET_COUNT = DEFAULT_ICONS.length - 1;

    /**
     * 白色描边的圆形变换
     */
    public static final CircleTransform circleStyle;

    static {
        // Built once at class load from system Resources, so no Context is needed. The ring is 2
        // dp wide: at density 3.0 the stroke is 6 px.
        CircleTransform transform = new CircleTransform();
        float borderWidth = transform.borderWidth = Resources.getSystem().getDisplayMetrics().density * 2;
        transform.borderColor = Color.WHITE;
        Paint paint = new Paint();
        transform.borderPaint = paint;
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // STROKE draws only the outline, which gives a ring around the circular crop and not a
        // filled disc.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        circleStyle = transform;
    }

    /**
     * 读取头像图片转base64
     */
    public static String readAvatarBase64(Context context) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        Bitmap bm = null;
        try {
            // This is the same fixed file in the app's files directory that loadLocalAvatar checks
            // for.
            File avatar = new File(context.getFilesDir(), "avatar.png");
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
            bm = BitmapFactory.decodeFile(avatar.getAbsolutePath());
            //根据 EXIF 方向来调正
            int digree = 0;
            ExifInterface exif;
            String path = avatar.getAbsolutePath();
            try {
                exif = new ExifInterface(path);
            } catch (Throwable e) {
                exif = null;
            }
            if (exif != null) {
                // A missing tag reads as 0 and leaves the image unrotated. Only the three pure
                // rotations are handled, and mirrored orientations stay as they are.
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        digree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        digree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        digree = 270;
                        break;
                }
            }
            if (digree != 0) {
                Matrix M = new Matrix();
                M.postRotate(digree);
                // Rotating through the matrix swaps the sides for 90 and 270: a 400x300 image
                // becomes 300x400. Filtering is on to smooth the resampled pixels.
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), M, true);
            }
        } catch (OutOfMemoryError e) {
            bm = null;
        }
        if (bm == null) {
            return null;
        }
        // The picture is re-encoded as JPEG at quality 80 whatever the file is named.
        // Base64.DEFAULT inserts line breaks, and the DEFAULT decoding used in the load methods
        // accepts them.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bao);
        byte[] ba = bao.toByteArray();
        return Base64.encodeToString(ba, Base64.DEFAULT);
    }

    /**
     * 加载预设头像
     */
    @SuppressWarnings("deprecation")
    public static Drawable loadPresetIcon(Context context, int type) {
        Drawable drawable;
        // Same clamp as in the load methods: 5 stays 5, while 0, 9 or -1 become 0.
        if (type < 1 || type >= PRESET_COUNT + 1) {
            type = 0;
        }
        int id = DEFAULT_ICONS[type];
        try {
            drawable = context.getResources().getDrawable(id);
            // The first drawable that loads successfully is kept in the shared ToastUtil field and
            // never replaced. Later calls that run out of memory return it.
            if (ToastUtil.fallbackDrawable == null) {
                ToastUtil.fallbackDrawable = drawable;
            }
        } catch (OutOfMemoryError e) {
            drawable = ToastUtil.fallbackDrawable;
            if (drawable == null) {
                // With nothing cached yet, the out-of-memory error propagates to the caller.
                throw e;
            }
        }
        return drawable;
    }

    public static void loadAvatar(Context context, DeviceInfo2 device, ImageView iv) {
        // Returns without touching the view when AppUtils reports the context's activity gone.
        if (AppUtils.isActivityGone(context)) {
            return;
        }
        final int[] defaultIcons = DEFAULT_ICONS;
        try {
            int type = device.avatarIndex;
            // The custom branch needs both index 9 and non-empty data. Index 9 without data falls
            // through and clamps to the default icon.
            if ((type == 9) && !TextUtils.isEmpty(device.avatarData)) {
                // 用户自己设置的头像
                RequestOptionsApplier options = (RequestOptionsApplier) new RequestOptionsApplier()
                        .placeholder(R.drawable.common_user_default_icon)
                        .signature(new SignatureKey(device.avatarData))
                        .transform(circleStyle)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .priority(Priority.HIGH);
                // The signature is built from the base64 string, so new data gives a new cache
                // key. A malformed string makes Base64.decode throw IllegalArgumentException,
                // which the catch below swallows.
                com.bumptech.glide.Glide.with(context).loadBytes(Base64.decode(device.avatarData, Base64.DEFAULT)).apply(options).into(iv);
            } else {
                // 预设头像
                if (type < 1 || type >= PRESET_COUNT + 1) {
                    type = 0;
                }
                // The preset path here uses no placeholder and no circle transform, unlike the
                // preset path in loadLocalAvatar.
                int id = defaultIcons[type];
                ((ImageRequestBuilder) com.bumptech.glide.Glide.with(context).load(id).priority(Priority.HIGH)).into(iv);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void loadLocalAvatar(Context context, ImageView iv) {
        if (AppUtils.isActivityGone(context)) {
            return;
        }
        try {
            int icon = UserSettings.getAvatarType();
            File avatar = new File(context.getFilesDir(), "avatar.png");
            final int[] defaultIcons = DEFAULT_ICONS;
            // 自定义头像
            if ((icon == 9) && avatar.exists()) {
                RequestOptionsApplier options = (RequestOptionsApplier) new RequestOptionsApplier()
                      .placeholder(R.drawable.common_user_default_icon)
                      .signature(new SignatureKey(avatar.lastModified()))
                      .transform(circleStyle)
                      .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                      .priority(Priority.HIGH);
                // Keying on lastModified makes a replaced file load fresh. If the load fails, the
                // error request shows DEFAULT_ICONS[0], also cropped to the ringed circle.
                com.bumptech.glide.Glide.getRetriever(context).get(context).load(avatar.getAbsolutePath()).apply(options).error(com.bumptech.glide.Glide.getRetriever(context).get(context).load(defaultIcons[0]).apply(new RequestOptionsApplier().transform(circleStyle, true))).into(iv);
            } else {
                // 预设头像
                if (icon < 1 || icon >= PRESET_COUNT + 1) {
                    icon = 0;
                }
                RequestOptionsApplier options = (RequestOptionsApplier) new RequestOptionsApplier()
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.common_user_default_icon)
                        .transform(circleStyle)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                // Presets get the circle transform and placeholder in this method.
                com.bumptech.glide.Glide.getRetriever(context).get(context).load(defaultIcons[icon]).apply(options).into(iv);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void loadAvatarOrDefault(Context context, UserRequest userRequest, ImageView iv) {
        if (AppUtils.isActivityGone(context)) {
            return;
        }
        final int[] defaultIcons = DEFAULT_ICONS;
        try {
            // No request shows the default icon, and empty data shows the preset by index.
            // Otherwise the decoded picture is shown, cached under iconFlag.
            if (userRequest == null) {
                ((ImageRequestBuilder) com.bumptech.glide.Glide.with(context).load(defaultIcons[0]).priority(Priority.HIGH)).into(iv);
            } else if (TextUtils.isEmpty(userRequest.avatar)) {
                // iconIndex is read only when no avatar data is present, and it is clamped the
                // same way as elsewhere.
                int type = userRequest.iconIndex;
                if (type < 1 || type >= PRESET_COUNT + 1) {
                    type = 0;
                }
                ((ImageRequestBuilder) com.bumptech.glide.Glide.with(context).load(defaultIcons[type]).priority(Priority.HIGH)).into(iv);
            } else {
                // The cache signature is iconFlag, not the avatar bytes, so the cache key changes
                // only when iconFlag changes.
                RequestOptionsApplier options = (RequestOptionsApplier) new RequestOptionsApplier()
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.common_user_default_icon)
                        .signature(new SignatureKey(userRequest.iconFlag))
                        .transform(circleStyle)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                com.bumptech.glide.Glide.with(context)
                        .loadBytes(Base64.decode(userRequest.avatar, Base64.DEFAULT)).apply(options).into(iv);
            }
        } catch (Throwable ignored) {
        }
    }

}
