/*
 * Static helpers for an Android app's UI and data handling: view setters that swallow errors, a
 * thumbnail that flies from an item to a target view, little-endian byte reading and writing, zlib
 * inflate and deflate, MD5 hex digests, notification intents and channels, screen metrics, binary
 * search, camera focus-area mapping and mail launching. Most UI and metric helpers read resources
 * through AppContext.context, which must be set before they run. Screen size, orientation, status
 * bar height, dialog rect and the MD5 instance are cached in static fields on first successful
 * use, and later calls reuse them. animateFlyToTarget keeps its running animation and the copy's
 * size in static fields between calls.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.app.MainService;
import com.gallavik.xdrop.socialshare.ShareDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

public abstract class GroupFactory {
    /**
     * Shared zero-length arrays that callers can hand out instead of allocating a new empty array
     * each time.
     */
    public static final int[] emptyInts = {};
    public static final Object[] emptyObjects = {};
    /**
     * One MultiTypeHelper shared by every FactoryPool that newRequest builds.
     */
    public static final MultiTypeHelper pool = new MultiTypeHelper(28);
    public static final String[] knownBrands = {"ASUS","AIGO","AIGALE","","BAIDU","APPLE","BELKIN","BUFFALO","BYZORO","BLINK","","","CHINA","CYBERDI","CISCO","DLINK","DNIXS","BEACON","FREEDOM","BUPT",""};
    /**
     * isPortraitCache, digest, statusBarHeight, screenSize and dialogRect are filled by their
     * getters on first use, and nothing in this class clears them.
     */
    public static Boolean isPortraitCache=null;
    public static MessageDigest digest=null;
    public static Context appContext=null;
    public static Integer statusBarHeight=null;
    public static long lastEventTime=0;
    public static Point screenSize=null;
    public static Rect dialogRect=null;
    public static Method cachedMethod=null;
    /**
     * The flight animation last started by animateFlyToTarget; a new flight cancels it if it has
     * not ended yet.
     */
    public static AnimationSet animationSet=null;
    /**
     * Size in pixels of the last flying copy, rewritten by every animateFlyToTarget call and used
     * there for the layout, the scale factor and initialize.
     */
    public static int lastWidth=0;
    public static int lastHeight=0;
    /**
     * True only in the fully mounted state; read-only media has its own state and counts as not
     * mounted here.
     */
    public static boolean isExternalStorageMounted(){return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);}
    /**
     * Any failure, including a missing resource or an out-of-memory error, is ignored.
     */
    public static void setBackgroundSafe(View view,int i){
        try{view.setBackgroundResource(i);}catch(Throwable ignored){}
    }
    /**
     * i is a drawable resource and i2 a dimension resource for the gap; i == 0 clears all four
     * compound drawables and ignores i2.
     */
    public static void setDrawableLeft(TextView view,int i,int i2){
        if(i==0){
            view.setCompoundDrawables(null,null,null,null);
            return;
        }
        view.setCompoundDrawablePadding(AppContext.context.getResources().getDimensionPixelSize(i2));
        Drawable drawable=AppContext.context.getResources().getDrawable(i);
        // setCompoundDrawables draws with the drawable's current bounds, which start empty, so
        // without this the icon would not show.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable,null,null,null);
    }
    /**
     * On any failure, including running out of memory while decoding, the image is cleared rather
     * than left showing the previous picture.
     */
    public static void setImageResourceSafe(ImageView imageView,int i){
        try{imageView.setImageResource(i);}
        catch(OutOfMemoryError oe){imageView.setImageDrawable(null);}
        catch(Throwable e){imageView.setImageDrawable(null);}
    }
    public static void setHtmlTextSafe(TextView textView,String con){
        CharSequence spanned=null;
        try{
            // From API 24 the flags overload is used, with 0 selecting legacy mode; older versions
            // use the single-argument form. A parse or set failure leaves the text unchanged.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) spanned=Html.fromHtml(con,0);
            else spanned=Html.fromHtml(con);
            textView.setText(spanned);
        }catch(Throwable ignored){}
    }
    public static void setTextResSafe(TextView textView,int i){
        try{textView.setText(i);}catch(Throwable ignored){}
    }
    public static void setTextSafe(TextView textView,String c){
        try{textView.setText(c);}catch(Throwable ignored){}
    }
    /** True when a hotspot screen need not start one: it is gone, or its service's hotspot already runs. */
    public static boolean isHotspotActive(Activity activity){
        if(DateUtils.isGone(activity)) return true;
        // Only a BaseActivity2 bound to a TranService can report a running hotspot; any other live
        // activity, or a null helper, gives false.
        if(activity instanceof BaseActivity2&&((BaseActivity2)activity).service instanceof com.gallavik.xdrop.service.TranService){
            HotspotManager helper=((com.gallavik.xdrop.service.TranService)((BaseActivity2)activity).service).helper;
            return helper!=null&&helper.state==HotspotManager.STATE_STARTED;
        }
        return false;
    }
    /**
     * Packs the dialog arguments, with the app name as title, str as message, str2 as description
     * and a fixed store page link, then shows the fragment under the tag "share".
     */
    public static void showShareDialog(FragmentActivity v4FragmentActivity,String str,String str2){
        Bundle bundle=new Bundle();
        bundle.putString("title",AppContext.context.getResources().getString(R.string.app_name));
        bundle.putString("msg",str);
        bundle.putString("description",str2);
        bundle.putString("webpage","https://play.google.com/store/apps/details?id=com.gallavik.xdrop");
        ShareDialogFragment shareDialogFragment=new ShareDialogFragment(v4FragmentActivity);
        shareDialogFragment.setArguments(bundle);
        shareDialogFragment.show(v4FragmentActivity.getSupportFragmentManager(),"share");
    }
    /**
     * z true shows the keyboard for view; false hides it through the view's window token, and only
     * while the input method manager reports itself active.
     */
    public static void toggleSoftInput(View view,boolean z){
        InputMethodManager inputManager= (InputMethodManager) AppContext.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager==null) return;
        if(z) inputManager.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
        else if(inputManager.isActive()) inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    public static void animateFlyToTarget(final FrameLayout frameLayout,final View view,final View toWhich,ContentItem2 mlDataa){
        if(frameLayout==null) return;
        if(view==null) return;
        if(toWhich==null) return;
        View view2;
        final ContentItem2 mlData=mlDataa;
        // The source of the flight is the view held by the ViewItem tag when it has been laid out
        // with a non-zero size, otherwise the tapped view itself; an untagged view ends the call
        // with no animation.
        ViewItem viewItem=(ViewItem)view.getTag();
        if(viewItem==null)
            view2=null;
        else if(viewItem.view!=null&&viewItem.view.getWidth()>0&&viewItem.view.getHeight()>0)
            view2=viewItem.view;
        else
            view2=view;
        if(view2==null) return;
        int[] location = new int[2];
        int[] iArr2 = new int[2];
        int[] iArr3 = new int[2];
        frameLayout.getLocationOnScreen(location);
        view2.getLocationOnScreen(iArr2);
        toWhich.getLocationOnScreen(iArr3);
        // Only one flight runs at a time: an unfinished earlier set is cancelled before the shared
        // field is replaced.
        if (animationSet != null && !animationSet.hasEnded()) {
            animationSet.cancel();
            animationSet = null;
        }
        ViewItem viewItem2 = (ViewItem) view.getTag();
        ImageView imageView = new ImageView(view.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Without a laid-out item view, a 100 by 100 copy shows a type icon chosen by whether the
        // item is a container, a file or neither; a resource id of 0 or less leaves the copy
        // empty.
        if (viewItem2 == null|| viewItem2.view==null||viewItem2.view.getWidth()<=0||viewItem2.view.getHeight()<=0) {
            lastWidth=100;
            lastHeight=100;
            int res;
            if(mlData instanceof ItemContainer){
                res = ImageTypeUtil.iconForContainer(mlData.data);
            }else if(mlData instanceof FileItem){
                res = ImageTypeUtil.iconForFile((FileItem) mlData);
            }else res = ImageTypeUtil.iconForItem(mlData.data);
            if(res>0) MediaImageLoader.loadResourceId(SizeFormatter.with(view.getContext()),res,imageView);
        } else {
            lastWidth=viewItem2.view.getWidth();
            lastHeight=viewItem2.view.getHeight();
            // Destroying and then rebuilding forces a fresh snapshot of the item view as it looks
            // now.
            viewItem2.view.destroyDrawingCache();
            viewItem2.view.buildDrawingCache();
            Bitmap createBitmap;
            Bitmap drawingCache = viewItem2.view.getDrawingCache();
            if (drawingCache != null) {
                drawingCache.getWidth();
                drawingCache.getHeight();
                try {
                    // The cache bitmap belongs to the view and is discarded by its next
                    // destroyDrawingCache, so the flying copy gets its own bitmap.
                    createBitmap = Bitmap.createBitmap(drawingCache, 0, 0, drawingCache.getWidth(), drawingCache.getHeight());
                }catch(OutOfMemoryError e){
                    // Fall back to a shared 1x1 bitmap when memory runs out
                    if(ToastUtil.fallbackBitmap==null){
                        try {
                            ToastUtil.fallbackBitmap = Bitmap.createBitmap(1,1, Bitmap.Config.ALPHA_8);
                        }catch(Throwable ignored){}
                    }
                    createBitmap=ToastUtil.fallbackBitmap;
                    if(createBitmap==null) throw e;
                }
                try {
                    imageView.setImageBitmap(createBitmap);
                } catch (Throwable e) {
                }
            }
        }
        // Gravity 48 is top; the margins put the copy's top-left on the source view's content
        // area, in coordinates relative to frameLayout.
        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(lastWidth, lastHeight, 48);
        layoutParams.leftMargin = (iArr2[0] - location[0]) + view2.getPaddingLeft();
        layoutParams.topMargin = (iArr2[1] - location[1]) + view2.getPaddingTop();
        frameLayout.addView(imageView, layoutParams);
        float height = toWhich.getHeight();
        // The copy shrinks until its height equals the target's, so f = targetHeight / lastHeight.
        // Example: a 200x100 source at screen (50,400) and an 80x40 target at (500,20) give
        // height2 = 200*40/100 = 80 and f = 0.4, a scaled copy of 80x40.
        float height2 = lastWidth * height / lastHeight;
        // Scaling pivots on the copy's top-left, so the translation moves that corner to where the
        // scaled copy is centred on the target. With the numbers above, dx = 40 + 450 - 40 = 450
        // and dy = 20 - 380 - 20 = -380, which lands the 80x40 copy exactly over the target at
        // (500,20).
        float width = toWhich.getWidth() / 2 + (iArr3[0] - iArr2[0]) - height2 / 2.0f;
        float height3 = toWhich.getHeight() / 2 + (iArr3[1] - iArr2[1]) - height / 2.0f;
        float f = height2 / lastWidth;
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, width, 0.0f, height3);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, f, 1.0f, f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
        // true makes the set share its accelerating interpolator with the scale, fade and move it
        // holds, so all three ease the same way.
        animationSet = new AnimationSet(true);
        animationSet.setInterpolator(AnimationUtils.loadInterpolator(frameLayout.getContext(), (int) android.R.anim.accelerate_interpolator));
        animationSet.setDuration(450);
        animationSet.initialize(lastWidth, lastHeight, frameLayout.getWidth(), frameLayout.getHeight());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        imageView.setAnimation(animationSet);
        animationSet.startNow();
        // The view is tagged as animating, and an AnimationRunnable holding the frame, the copy
        // and the source view is posted to run when the 450 ms flight is due to end.
        view.setTag(R.id.tag_item_animation, "true");
        TaskExecutor.executeDelayed(new AnimationRunnable(frameLayout, imageView, view, 1, false),(long) 450);
    }
    /**
     * Reads exactly i bytes and adds them least significant first: bytes 0x34, 0x12 with i = 2
     * give 0x1234 = 4660. A stream that ends early throws IllegalStateException from readFully.
     */
    public static long readUnsignedLe(InputStream inputStream,int i) throws IOException{
        long j=0;
        byte[] bArr=readFully(inputStream, i);
        for(int i2=0;i2<i;i2++){
            j+=((long)(bArr[i2] & 255))<<(i2*8);
        }
        return j;
    }
    public static void writeShort(ByteArrayOutputStream byteArrayOutputStream,int i)throws IOException{
        writeLittleEndian(byteArrayOutputStream,i,2);
    }
    /**
     * Writes the low i bytes of j, least significant first, so 4660 with i = 2 writes 0x34 then
     * 0x12; higher bytes of j are dropped. writeShort is the two-byte case.
     */
    public static void writeLittleEndian(ByteArrayOutputStream byteArrayOutputStream,long j,int i) throws IOException{
        byte[] bArr=new byte[i];
        for(int i2=0;i2<i;i2++){
            bArr[i2] = (byte)(int)((long)255&(j>>(i2*8)));
        }
        byteArrayOutputStream.write(bArr);
    }
    /**
     * Feeds at most j2 bytes from storageFile into messageDigest in chunks of up to 8192, after
     * calling setTime(1, j), and stops early when readAt returns -1. Example: j2 = 20000 reads
     * 8192, 8192 and 3616 bytes, then the next size is 0 and the loop ends.
     */
    public static void updateDigestFromSource(MessageDigest messageDigest,StorageFile storageFile,long j,long j2) throws IOException{
        storageFile.setTime(1,j);
        byte[] bArr=new byte[8192];
        int min=(int) Math.min(8192,j2);long d=0;
        while(true){
            if(min<=0) return;
            int readAt=storageFile.readAt(bArr,min);
            if(readAt==-1) return;
            messageDigest.update(bArr,0,readAt);
            d+=readAt;
            // The next request shrinks to what is left of j2, counted from bytes actually
            // returned, so short reads never push the total past the limit.
            min=(int) Math.min(8192,j2-d);
        }
    }
    /**
     * One read may return fewer bytes than asked, so it loops until all i are filled; end of
     * stream first throws IllegalStateException instead of returning a partial array.
     */
    public static byte[] readFully(InputStream inputStream,int i) throws IOException{
        int read;
        byte[] bArr=new byte[i];
        int i2=0;
        while(i2<i){
            read=inputStream.read(bArr,i2,i-i2);if(read<0){
                throw new IllegalStateException("Not enough bytes to read: "+i);
            }else i2+=read;
        }return bArr;
    }
    /**
     * Decompresses exactly i compressed bytes from the stream into a new array of i2 bytes. Input
     * is read in 2048-byte chunks capped at the bytes still owed, so nothing past the compressed
     * block is taken from the stream.
     */
    public static byte[] inflateStream(FileInputStream fileInputStream,int i,int i2) throws IOException{
        byte[] bArr,bArr2;
        int i4;
        int i3;
        int read;
        Inflater inflater = new Inflater();
        try {
            bArr = new byte[i2];
            byte[] bArr3=new byte[2048];
            i4=0;i3=0;
            // The loop ends when the data is complete, a preset dictionary is needed, or all i
            // bytes are consumed; each chunk is inflated once into the output at offset i3.
            while(!inflater.finished()&&!inflater.needsDictionary()&&i4<i){
                read=fileInputStream.read(bArr3,0,Math.min(bArr3.length,i-i4));
                if(read<0){
                    throw new IllegalStateException("Invalid zip data. Stream ended after $totalBytesRead bytes. Expected "+i+" bytes");
                }
                inflater.setInput(bArr3,0,read);
                try {
                    i3+=inflater.inflate(bArr,i3,i2-i3);
                    i4+=read;
                } catch (DataFormatException e) {
                    throw new IllegalStateException(e.getMessage());
                }
            }
            // Success needs both exactly i bytes consumed and the inflater reporting finished; an
            // early end of stream, corrupt data or a dictionary request all surface as
            // IllegalStateException.
            if(i4!=i){
                throw new IllegalStateException("Didn't read enough bytes during decompression. expected="+i+" actual="+i4);
            }else if(inflater.finished()){
                bArr2=bArr;return bArr2;
            }else{
                throw new IllegalStateException("Inflater did not finish");
            }
        } finally {
            // end releases the inflater's native memory on every path, including the exceptions
            // above.
            inflater.end();
        }
    }
    /**
     * LinkedHashMap keeps first-insertion order; a repeated key takes the later value but keeps
     * its original position.
     */
    public static final void putPairs(LinkedHashMap map,Pair2[] pairs){
        for (Pair2 pair2 : pairs) {
            map.put(pair2.first, pair2.second);
        }
    }
    /**
     * True when this view's last accepted click was under 500 ms ago. Only accepted clicks store
     * their time, so clicks at 0, 300 and 700 ms give false, true, false: 300 is measured from 0,
     * and so is 700. A first click finds no tag, compares against 0 and is accepted.
     */
    public static boolean isDoubleClick(View view){
        long currentTimeMillis=System.currentTimeMillis();
        Object tag = view.getTag(R.id.click_time);
        long longValue = tag == null ? 0 : (Long) tag;
        boolean z=Math.abs(currentTimeMillis-longValue)<500;
        if(!z) view.setTag(R.id.click_time,Long.valueOf(currentTimeMillis));
        return z;
    }
    /**
     * Returns the MD5 of str's UTF-8 bytes as hex through AndroidUtils.bytesToHex, or null for
     * null input.
     */
    public static String digestHex(String str){
        if(str!=null){
            try {
                byte[] bytes = str.getBytes("UTF-8");
                byte[] hash = null;
                if (bytes != null) {
                    MessageDigest messageDigest;
                    // The shared MD5 instance is created once under the class lock; each call then
                    // hashes on a clone so concurrent callers do not mix their update and digest
                    // state.
                    synchronized (GroupFactory.class) {
                        if (digest == null) {
                            try {
                                digest = MessageDigest.getInstance("MD5");
                            } catch (NoSuchAlgorithmException ignored) {
                            }
                        }
                        messageDigest = digest;
                    }
                    if (messageDigest != null) {
                        try {
                            messageDigest = (MessageDigest) messageDigest.clone();
                        } catch (Exception ignored) {
                        }
                    }
                    if (messageDigest != null) {
                        messageDigest.update(bytes);
                        hash = messageDigest.digest();
                    }
                }
                return AndroidUtils.bytesToHex(hash);
            } catch (UnsupportedEncodingException e2) {
            }
        }
        return null;
    }
    /**
     * Channel ids exist only from API 26, so older versions get a builder with a null channel.
     */
    public static NotificationBuilder createNotificationBuilder(Context context, String str){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationBuilder(context, str) : new NotificationBuilder(context, null);
    }
    /**
     * Returns null below API 26, where channels do not exist; otherwise the channel is created
     * through AndroidCompat with lights turned off.
     */
    public static NotificationChannel createNotificationChannel(String str, String str2){
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = AndroidCompat.createNotificationChannel(str2, str);
            AndroidCompat.disableLights(notificationChannel);
        }
        return notificationChannel;
    }
    /**
     * Like createGroup, puts two entries into an ErrorReporter(5) and wraps it in an APP
     * ItemContainer; here clipText and uri are stored through put.
     */
    public static ItemContainer createPayload(String clipText,String uri){
        ErrorReporter missedReporter=new ErrorReporter(5);
        missedReporter.put(clipText,"");
        missedReporter.put(uri,"name");
        return new ItemContainer(ContentType.APP,missedReporter);
    }
    public static PendingIntent createNotificationClickIntent(Context context, int notiId, String uri){
        PendingIntent intent;
        // The service route delivers the tap to MainService with the notification id, the action
        // and the target uri as extras.
        Intent intent2 = new Intent(context, MainService.class);
        intent2.putExtra("JobType", "Notification");
        intent2.putExtra("key_extra_noti_action", "noti_click");
        intent2.putExtra("key_extra_noti_id", notiId);
        intent2.putExtra("key_extra_intent_uri", uri);
        // API 31 and later require an explicit mutability flag on every PendingIntent, so
        // FLAG_IMMUTABLE is added on that branch.
        if(Build.VERSION.SDK_INT>=31){
            // From Android 12 a service started by a notification tap may not start activities,
            // so the target activity is opened directly.
            try {
                // Parsed with its grant flags, so an install intent keeps its read grant.
                Intent target = Intent.parseUri(uri, Intent.URI_ALLOW_UNSAFE);
                target.setSelector(null);
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return PendingIntent.getActivity(context, notiId, target, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } catch (Exception ignored) {
            }
            // If the uri cannot be parsed, the service route is used even on API 31 and later;
            // notiId as request code keeps each notification's intent apart.
            intent=PendingIntent.getService(context, notiId, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else intent=PendingIntent.getService(context,notiId,intent2,PendingIntent.FLAG_UPDATE_CURRENT);
        return intent;
    }
    /**
     * Sends a dismissal for notiID to MainService; the request code is fixed at 1.
     */
    public static PendingIntent createNotificationDeleteIntent(Context context, int notiID){
        PendingIntent p;
        Intent intent= new Intent(context, MainService.class);
        intent.putExtra("JobType", "Notification");
        intent.putExtra("key_extra_noti_action", "noti_delete");
        intent.putExtra("key_extra_noti_id", notiID);
        if(Build.VERSION.SDK_INT>=31){
            p = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else p = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return p;
    }
    /**
     * Computed once from the cached screen size; a square screen counts as landscape, and later
     * rotations do not change the cached value.
     */
    public static boolean isPortrait(){
        if(isPortraitCache==null){
            Point screenSize=getScreenSize();
            isPortraitCache=screenSize.y>screenSize.x;
        }
        return isPortraitCache;
    }
    /**
     * The default display size is read once through the window manager of AppContext.context and
     * reused afterwards.
     */
    public static Point getScreenSize(){
        if(screenSize==null){
            Point point=new Point();
            screenSize=point;
            ((WindowManager)AppContext.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        }
        return screenSize;
    }
    /**
     * Returns 0 for a fullscreen theme, a null attribute array or any failure, without caching, so
     * those cases are checked again on each call; otherwise the system dimension status_bar_height
     * is read once and kept.
     */
    public static int getStatusBarHeight(){
        if (statusBarHeight == null) {
            TypedArray typedArray = null;
            boolean fullscreen;
            try {
                typedArray = AppContext.context.obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
                if (typedArray == null) {
                    return 0;
                }
                fullscreen = typedArray.getBoolean(0, false);
                if (!fullscreen) {
                    int identifier = AppContext.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (identifier > 0) {
                        statusBarHeight = AppContext.context.getResources().getDimensionPixelSize(identifier);
                    }
                }
            } catch (Throwable th) {
                if (typedArray != null) {
                    typedArray.recycle();
                }
                return 0;
            }
            // The attribute array is recycled on both the normal path and the failure path.
            typedArray.recycle();
            if (fullscreen) {
                return 0;
            }
            return statusBarHeight;
        }
        return statusBarHeight;
    }
    /**
     * Sends a message/rfc822 intent to the exact activity picked by findMailActivity; a toast
     * reports no mail app when none is found or the launch fails.
     */
    public static void sendEmail(Context context,String title,String message,String toWhom){
        Pair findMailActivity=findMailActivity(context);
        if(findMailActivity==null){
            ToastUtil.show(R.string.about_google_mail_not_install,1);
            return;
        }
        String str = (String) findMailActivity.first;
        String str2 = (String) findMailActivity.second;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{toWhom});
        intent.setClassName(str, str2);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(R.string.about_google_mail_not_install,1);
        }
    }
    /**
     * Lists the handlers of a mailto: SENDTO intent. A single handler is returned as is; otherwise
     * the first with a non-empty package and class whose simple class name contains "mail",
     * "message" or "msg", ignoring case, wins. An empty list or no match gives null.
     */
    public static Pair findMailActivity(Context context) {
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(new Intent("android.intent.action.SENDTO", Uri.parse("mailto:")), 0);
        if (queryIntentActivities == null) {
            return null;
        }
        if (queryIntentActivities.size() == 1) {
            return Pair.create(queryIntentActivities.get(0).activityInfo.packageName, queryIntentActivities.get(0).activityInfo.name);
        }
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String str = activityInfo.packageName;
            String str2 = activityInfo.name;
            // Match on the simple class name, but return the full one
            String simpleName = str2;
            // Example: "a.b.ComposeMailActivity" is matched on "ComposeMailActivity" but returned
            // whole; lastIndexOf > 0 leaves names with no dot, or only a leading one, unchanged.
            int lastIndexOf = str2.lastIndexOf(".");
            if (lastIndexOf > 0) {
                simpleName = str2.substring(lastIndexOf + 1);
            }
            if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
                if (simpleName.toLowerCase().contains("mail")||simpleName.toLowerCase().contains("message")||simpleName.toLowerCase().contains("msg")) {
                    return Pair.create(str, str2);
                }
            }
        }
        return null;
    }
    /**
     * Capacity for a hash map to hold j entries at load factor 0.75 without resizing: 12 gives 12
     * / 0.75 + 1 = 17. Below 3 it adds one, negatives come back unchanged, and from 2^30 on it
     * caps at Integer.MAX_VALUE.
     */
    public static int growCapacity(int j){
        if(j<0) return j;
        if(j<3) return j+1;
        if(j<1073741824){
            return (int)((((float)j)/0.75f)+1.0f);
        }
        return Integer.MAX_VALUE;
    }
    /**
     * Binary search of the first i entries of an ascending array for i2. Returns the index of a
     * match, or the bitwise complement of the insertion point: searching 6 in [2,5,9] moves lo to
     * 2 and returns ~2 = -3. With duplicates any matching index may come back.
     */
    public static int binarySearchInts(int i,int i2,int[] array){
        int i5 = i - 1;
        int i3 = 0;
        while (i3 <= i5) {
            // The unsigned shift keeps the midpoint correct even when lo + hi overflows int.
            int i4 = (i3 + i5) >>> 1;
            int i6 = array[i4];
            if (i6 < i2) {
                i3 = i4 + 1;
            } else if (i6 <= i2) {
                return i4;
            } else {
                i5 = i4 - 1;
            }
        }
        return i3 ^ -1;
    }
    /**
     * The long counterpart of binarySearchInts, with parameters ordered array, size, key rather
     * than size, key, array.
     */
    public static int binarySearchLongs(long[] jArr,int i,long j){
        int i4 = i - 1;
        int i2 = 0;
        while (i2 <= i4) {
            int i3 = (i2 + i4) >>> 1;
            long j2 = jArr[i3];
            if (j2 < j) {
                i2 = i3 + 1;
            } else if (j2 <= j) {
                return i3;
            } else {
                i4 = i3 - 1;
            }
        }
        return i2 ^ -1;
    }
    /**
     * Needs at least two pointers down; gives the straight-line distance between pointers 0 and 1,
     * so (0,0) and (3,4) give 5.
     */
    public static float pointerDistance(MotionEvent win){
        float x=win.getX(0)-win.getX(1);
        float y=win.getY(0)-win.getY(1);
        return (float) Math.sqrt((y*y)+(x*x));
    }
    // Maps a touch point to an area in the -1000..1000 coordinate space
    public static Rect computeFocusRect(float f,float f2,float f3,int i,int i2,int i3,int i4){
        // Half-sizes are i and i2 scaled by f; the touch (f2,f3) on a view of i3 by i4 maps
        // linearly to -1000..1000. Example: f = 1, i = i2 = 200 and a touch at (540,960) on
        // 1080x1920 give half-size 100 and centre (0,0), so Rect(-100,-100,100,100). Each edge is
        // clamped alone, so near a border the area shrinks instead of shifting.
        int round = (int) ((((float) i) * f) / 2.0f);
        int round2 = (int) ((((float) i2) * f) / 2.0f);
        int round3 = (int) ((f2 / ((float) i3)) * 2000.0f - 1000.0f);
        // i2 is reused for the vertical centre only after round2 has been taken from it.
        i2 = (int) ((f3 / ((float) i4)) * 2000.0f - 1000.0f);
        RectF rectF = new RectF((float) Math.min(Math.max(round3 - round, -1000), 1000), (float) Math.min(Math.max(i2 - round2, -1000), 1000), (float) Math.min(Math.max(round3 + round, -1000), 1000), (float) Math.min(Math.max(i2 + round2, -1000), 1000));
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }
    /**
     * With no primary throwable, close errors propagate. Otherwise a close failure is attached to
     * th as suppressed and swallowed; below API 19 that goes through the reflected method, and
     * nothing is attached if it is null. A throwable is never added to itself, which addSuppressed
     * would reject; a null sdkInt takes the direct call.
     */
    public static final void closeWithSuppressed(Closeable closeable,Throwable th) throws IOException,IllegalAccessException,InvocationTargetException{
        if(closeable==null) return;
        if(th==null) closeable.close();
        else try{closeable.close();}
        catch(Throwable th2){if(th != th2) {
                if (BuildVersion.sdkInt != null && BuildVersion.sdkInt < 19) {
                    Method method = ThrowableSuppressionReflector.addSuppressedMethod;
                    if (method != null) {
                        method.invoke(th, th2);
                    }
                } else {
                    th.addSuppressed(th2);
                    return;
                }
            }
        }
    }
    /**
     * Compresses with level 1, the fastest setting, in zlib format. Closing the stream in
     * try-with-resources finishes the compressed data before toByteArray, and a Deflater passed in
     * is not ended by the stream, hence end in finally.
     */
    public static byte[] deflate(byte[] bArr) throws IOException {
        Deflater deflater = new Deflater(1);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream, deflater)) {
            deflaterOutputStream.write(bArr);
        } finally {
            deflater.end();
        }
        return byteArrayOutputStream.toByteArray();
    }
    /**
     * Null, finishing or destroyed activities count as gone, as does any exception while checking;
     * any other non-null context counts as alive.
     */
    public static boolean isActivityGone(Context context){
        if(context==null) return true;
        try{
            if(context instanceof Activity){
                if(((Activity)context).isFinishing()) return true;
                if(((Activity)context).isDestroyed()) return true;
            }
        }catch(Exception e){return true;}
        return false;
    }
    public static String getRequestUri(ParsedUrl parsedUrl){
        int length = parsedUrl.scheme.length()+3;
        String str=parsedUrl.url;
        int indexOf=str.indexOf(47,length);
        length=StringOffsets.delimiterOffset(indexOf,str,str.length(),"?#");
        str=str.substring(indexOf, length);
        String str2 = parsedUrl.encodedQuery();
        if(str2 !=null) str+="?"+str2;
        return str;
    }
    /**
     * Wraps a SynchronizedPool of the given capacity in a FactoryPool together with factory and
     * the shared pool field.
     */
    public static ObjectPool newRequest(int capacity, ResourceLoader factory){
        return new FactoryPool(new SynchronizedPool(capacity), factory, pool);
    }
    public static String randomAlphanumeric(int i) {
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i2 = 0; i2 < i; i2++) {
            if ("".equalsIgnoreCase(random.nextInt(2) % 2 == 0 ? "" : "")) {
                // 65 and 97 are 'A' and 'a', so adding 0..25 gives an upper- or lower-case letter
                // with even odds; a new Random is made per call.
                int base = random.nextInt(2) % 2 == 0 ? 65 : 97;
                stringBuilder.append((char) (random.nextInt(26) + base));
            } else {
                stringBuilder.append(random.nextInt(10));
            }
        }
        return stringBuilder.toString();
    }
    /**
     * Folds the string into four bytes by XOR, character i going into byte i % 4, so for "abcde"
     * byte 0 holds 'a' ^ 'e'; characters above 255 lose their high bits in the byte cast.
     */
    public static String xorChecksum(String base62) {
        byte[] checksum = new byte[4];
        for (int i = 0; i < base62.length(); i++) {
            checksum[i % 4] = (byte) (checksum[i % 4] ^ base62.charAt(i));
        }
        StringBuilder replaceAll = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            replaceAll.append("".charAt(Math.abs(checksum[i]) % 62));
        }
        return replaceAll.toString();
    }
    /**
     * A square side of 70% of the shorter screen edge, clamped to 240..800, centred horizontally,
     * with a third of the space left below the title height placed above it. Example: 1080x1920
     * and a title of 144 give side 756, left 162, top (1920 - 756 - 144) / 3 + 144 = 484, so
     * Rect(162,484,918,1240).
     */
    public static Rect getDialogRect() {
        if (dialogRect == null) {
            Point screenSize = getScreenSize();
            int min = Math.min(screenSize.x, screenSize.y) * 7 / 10;
            if (min < 240) {
                min = 240;
            } else if (min > 800) {
                min = 800;
            }
            int i = min < 240 ? 240 : min > 800 ? 800 : min;
            int dimensionPixelSize = AppContext.context.getResources().getDimensionPixelSize(R.dimen.common_title_height);
            int i2 = (screenSize.x - min) / 2;
            int i3 = ((((screenSize.y - i) - dimensionPixelSize) / 3) + dimensionPixelSize);
            dialogRect = new Rect(i2, i3, min + i2, i + i3);
        }
        return dialogRect;
    }
    /**
     * Picks only the unit name: over one hour gives hours, one minute up to exactly one hour gives
     * minutes, less gives seconds; 3600000 ms itself counts as minutes.
     */
    public static String formatDurationUnit(Context context, long j) {
        if (j > 3600000) {
            return context.getString(R.string.common_unit_time_hour);
        }
        return j >= 60000 ? context.getString(R.string.common_unit_time_minute) : context.getString(R.string.common_unit_time_second);
    }
    /**
     * Compares the day key of j with today, yesterday and the day before and returns the matching
     * label; older dates are formatted with or without the year, depending on whether they fall in
     * the current year.
     */
    public static String formatRelativeDate(Context context, long j) {
        int parseInt = Integer.parseInt(DateUtils.format("", new Date(j)));
        Date now = new Date();
        int parseInt2 = Integer.parseInt(DateUtils.format("", now));
        Calendar past = Calendar.getInstance();
        // Stepping the calendar back one day at a time lets Calendar handle month and year
        // boundaries for the two earlier keys.
        past.setTime(now);
        past.add(Calendar.DAY_OF_MONTH, -1);
        int yesterday = Integer.parseInt(DateUtils.format("", past.getTime()));
        past.add(Calendar.DAY_OF_MONTH, -1);
        int beforeYesterday = Integer.parseInt(DateUtils.format("", past.getTime()));
        String string;
        if (parseInt2 == parseInt) {
            return context.getResources().getString(R.string.share_content_date_today);
        }
        if (yesterday == parseInt) {
            return context.getResources().getString(R.string.share_content_date_yesterday);
        }
        if (beforeYesterday == parseInt) {
            return context.getResources().getString(R.string.share_content_date_before_yesterday);
        }
        Calendar instance = Calendar.getInstance();
        int i = instance.get(Calendar.YEAR);
        Date parsedDate = DateUtils.parse(String.valueOf(parseInt));
        instance.setTime(parsedDate);
        boolean z = i == instance.get(Calendar.YEAR);
        if (z) {
            string = context.getResources().getString(R.string.share_content_date_format_no_years);
        } else {
            string = context.getResources().getString(R.string.share_content_date_format);
        }
       return DateUtils.format(string, parsedDate);
    }

    /** An app group (an ItemContainer of type APP) with its id and the label shown for it. */
    public static ItemContainer createGroup(String id, String name) {
        ErrorReporter params = new ErrorReporter(5);
        params.putValue(id, "id");
        params.putValue(name, "name");
        return new ItemContainer(ContentType.APP, params);
    }
}
