package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

/** View visibility and resources set without letting a failed load crash, and media volume. */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** Sets the image; an OutOfMemoryError or missing resource leaves the view as it was. */
    public static void setImageResourceSafe(ImageView view, int resId) {
        if (view == null) {
            return;
        }
        try {
            view.setImageResource(resId);
        } catch (OutOfMemoryError | RuntimeException ignored) {
        }
    }

    public static void setImageRes(ImageView view, int resId) {
        setImageResourceSafe(view, resId);
    }

    /** Sets the background resource; an OutOfMemoryError or missing resource is ignored. */
    public static void setBackgroundSafe(View view, int resId) {
        if (view == null) {
            return;
        }
        try {
            view.setBackgroundResource(resId);
        } catch (OutOfMemoryError | RuntimeException ignored) {
        }
    }

    /** Fills the view with a color resource: a shape background keeps its shape. */
    public static void setColor(View view, int colorRes) {
        if (view == null) {
            return;
        }
        int color = view.getResources().getColor(colorRes);
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getVolume(Context context) {
        return audio(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxVolume(Context context) {
        return audio(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(Context context, int volume) {
        audio(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
