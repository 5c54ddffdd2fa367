/*
 * Edits the user's nickname and avatar. The avatar can be one of eight built-in icons, or a photo
 * from the camera or gallery. A gallery pick (request 1) or a camera shot (request 2) is passed to
 * a system crop activity (request 3). The crop's output file is shown in a circle and decoded into
 * avatarBitmap, pendingIconIndex becomes 9, modified is set and the save button is enabled. finish
 * shows a save prompt when there are unsaved changes, and finishDirectly skips it. The camera and
 * crop temp files live in external storage and are deleted in onDestroy.
 */
package com.gallavik.xdrop.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gallavik.xdrop.ApkStorage;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.AvatarImageLoader;
import com.gallavik.xdrop.AvatarListener;
import com.gallavik.xdrop.AvatarSelectListener;
import com.gallavik.xdrop.BaseRequestOptions;
import com.gallavik.xdrop.BaseTitleActivity;
import com.gallavik.xdrop.ByteLengthInputFilter;
import com.gallavik.xdrop.CircleCropTransformation;
import com.gallavik.xdrop.DelayedTaskUtils;
import com.gallavik.xdrop.DeviceInfo;
import com.gallavik.xdrop.DiskCacheStrategy;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.ImageTransitionFactory;
import com.gallavik.xdrop.MediaImageLoader;
import com.gallavik.xdrop.PhotoComponent;
import com.gallavik.xdrop.ProfileClickListener;
import com.gallavik.xdrop.ProfileSettingsCallback;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SingletonState;
import com.gallavik.xdrop.SizeFormatter;
import com.gallavik.xdrop.StringUtils;
import com.gallavik.xdrop.ToastUtil;
import com.gallavik.xdrop.TransitionOptions;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

import java.io.File;
import java.util.UUID;

public class ProfileSettingsActivity extends BaseTitleActivity {

    /**
     * -1 means no new avatar is chosen. A finished crop sets 9, one past the built-in icon indexes
     * 1 to 8.
     */
    public int pendingIconIndex = -1;
    public TextView cameraButton;
    public TextView galleryButton;
    public EditText nicknameInput;
    public ImageView avatarView;
    public View avatarList;
    public Bitmap avatarBitmap;
    public File cameraFile;
    public File cropFile;
    public String originalNickname;
    /**
     * Set only after a crop decodes successfully. Together with a changed nickname, it decides
     * whether finish prompts.
     */
    public boolean modified;
    public final AvatarListener avatarListener = new AvatarListener(this, 0);
    /** Loads the built-in icons; made on first use in onCreate. */
    public PhotoComponent requestManager;
    /** Request code of a plain start; the pick, camera and crop results use 1, 2 and 3. */
    public static final int DEFAULT_REQUEST = 0;

    // Closes the screen without the unsaved-changes prompt.
    public static void finishDirectly(final ProfileSettingsActivity activity) {
        // finishWithoutPrompt calls super.finish directly, so the unsaved-changes check in this
        // class's finish is skipped.
        activity.finishWithoutPrompt();
    }

    @Override
    public final void onRightTextClick() {
    }

    @Override
    public final void onRightImageClick() {
        DelayedTaskUtils.execute(new ProfileSettingsCallback(this, 0));
    }

    @Override
    public final void onReturnClick() {
        // The back action goes through the overridden finish, so it gets the same save prompt.
        finish();
    }

    @Override
    public final void finish() {
        // The keyboard is hidden before the nickname is read and any dialog is shown.
        AppUtils.toggleSoftInput(nicknameInput, false);
        String nickname = nicknameInput.getText().toString().trim();
        // The nickname is trimmed before it is compared. For example, if the stored nickname is
        // "Bob", then " Bob " gives no prompt and "Bobby" does. An empty nickname never triggers
        // the prompt by itself.
        if (modified || (!TextUtils.isEmpty(nickname) && !TextUtils.equals(nickname, DeviceInfo.getNickname()))) {
            final Bundle bundle = new Bundle();
            bundle.putString("msg", getString(R.string.personal_information_save_tips));
            bundle.putString("btn1", getString(R.string.common_operate_save_caps));

            final ConfirmDialogFragment dialog = new ConfirmDialogFragment(this);
            dialog.listener = new ErrorReporter(21, this);
            dialog.setArguments(bundle);
            dialog.type = 2;
            dialog.showDialog(getSupportFragmentManager(), "save_tips");
            // Returning here keeps the activity open, and the dialog's listener decides what
            // happens next.
            return;
        }
        super.finish();
    }

    public final ByteLengthInputFilter pickerState = new ByteLengthInputFilter();

    public final void launchCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraFile = createTempImageFile();
            // A null file means external storage is not mounted, so the camera is not launched.
            if (cameraFile == null) {
                ToastUtil.show(R.string.personal_avatar_nickname_initial_fail, Toast.LENGTH_LONG);
                return;
            }
            // From API 24 the target file is created up front, and URI read and write grants are
            // added, so the camera app can write through the URI it receives.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!cameraFile.exists()) {
                    if (!cameraFile.getParentFile().exists()) {
                        cameraFile.getParentFile().mkdirs();
                    }
                    cameraFile.createNewFile();
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ToastUtil.getFileUri(this, cameraFile));
            intent.putExtra("mime_type", "image/jpeg");
            // The result comes back in onActivityResult with request code 2.
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            ToastUtil.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_LONG);
        }
    }

    public static File createTempImageFile() {
        // A random UUID name gives each capture or crop its own file, so the camera file and the
        // crop file never overwrite each other.
        String fileName = UUID.randomUUID().toString() + ".jpeg";
        // A null return tells both callers to show the initial-fail toast.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        ApkStorage.getInstance();
        File dir;

        dir = new File(Environment.getExternalStorageDirectory(), "ShareMi/.caches/.tmp/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public final void cropImage(final Uri uri) {
        try {
            // The extras ask for a 1:1 crop scaled to 300 by 300 and written to cropFile, not
            // returned inside the result intent, because return-data is false.
            Intent intent = new Intent("com.android.camera.action.CROP", null);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            cropFile = createTempImageFile();
            if (cropFile == null) {
                ToastUtil.show(R.string.personal_avatar_nickname_initial_fail, Toast.LENGTH_LONG);
                return;
            }
            if (Build.VERSION.SDK_INT >= 24) {
                if (!cropFile.exists()) {
                    if (!cropFile.getParentFile().exists()) {
                        cropFile.getParentFile().mkdirs();
                    }
                    cropFile.createNewFile();
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The read and write grant on the source URI is given to the com.android.camera
                // package by name, so the crop app can read the picked or captured image.
                getApplicationContext().grantUriPermission("com.android.camera", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            ToastUtil.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_LONG);
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored, but super.onActivityResult still runs at the
        // end.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String path = "";
                    try {
                        // Errors while resolving the path are swallowed and leave path empty,
                        // which leads to the toast below.
                        path = ToastUtil.getPath(ProfileSettingsActivity.this, uri);
                    } catch (Throwable ignored) {
                    }
                    if (TextUtils.isEmpty(path)) {
                        ToastUtil.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_LONG);
                    } else {
                        try {
                            // The resolved path is turned back into a URI. From API 24 it is
                            // rebuilt through getFileUri before it is passed to the crop.
                            uri = Uri.parse(path);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                File file = new File(uri.getPath());
                                uri = ToastUtil.getFileUri(ProfileSettingsActivity.this, file);
                            }
                            cropImage(uri);
                        } catch (Exception e) {
                            ToastUtil.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_LONG);
                        }
                    }
                } else {
                    ToastUtil.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_LONG);
                }
            } else if (requestCode == 2) {
                // From API 24 the camera file already exists before capture. If the camera wrote
                // nothing, this check passes, and the empty file is caught later when decoding
                // returns null.
                if (cameraFile == null || !cameraFile.exists()) {
                    ToastUtil.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_LONG);
                } else {
                    cropImage(ToastUtil.getFileUri(this, cameraFile));
                }
            } else if (requestCode == 3) {
                if (cropFile == null || !cropFile.exists()) {
                    ToastUtil.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_SHORT);
                } else {
                    // Glide shows the cropped file in a circle, caches the transformed resource,
                    // and fades it in over 300 ms.
                    BaseRequestOptions circleProfile = (SingletonState) new SingletonState().transform(new CircleCropTransformation(), true);
                    final SingletonState loadOptions = (SingletonState) circleProfile.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    final TransitionOptions transitionOptions = new TransitionOptions();
                    transitionOptions.transitionFactory = new ImageTransitionFactory(300, false);
                    Glide.getRetriever(ProfileSettingsActivity.this)
                            .get(ProfileSettingsActivity.this)
                            .load(cropFile.getAbsolutePath())
                            .apply(loadOptions)
                            .transition(transitionOptions)
                            .into(avatarView);
                    // The file is decoded separately from the Glide load and kept as avatarBitmap.
                    // The result is null for an empty file or a file that is not an image, and
                    // then nothing is marked as changed.
                    Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
                    if (bitmap != null) {
                        avatarBitmap = bitmap;
                        pendingIconIndex = 9;
                        modified = true;
                        rightTextButton.setEnabled(true);
                    } else {
                        ToastUtil.show(R.string.personal_avatar_nickname_no_camera, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        // Both temp files are removed whether or not the avatar was saved.
        if (cameraFile != null && cameraFile.exists()) {
            cameraFile.delete();
        }
        if (cropFile != null && cropFile.exists()) {
            cropFile.delete();
        }
        super.onDestroy();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_setting_activity);

        setTitleText(R.string.personal_avatar_nickname_title);

        avatarView = (ImageView) findViewById(R.id.avatar);
        nicknameInput = (EditText) findViewById(R.id.account);
        avatarList = findViewById(R.id.avatar_list);
        cameraButton = (TextView) findViewById(R.id.camera);
        galleryButton = (TextView) findViewById(R.id.gallery);
        rightTextButton.setVisibility(View.VISIBLE);
        // The save button starts enabled only when the activity was started with first_enter set
        // to true. Otherwise it waits for a change.
        rightTextButton.setEnabled(getIntent() != null && getIntent().getBooleanExtra("first_enter", false));
        AppUtils.setTextSafe(rightTextButton, getString(R.string.common_operate_save));

        DelayedTaskUtils.execute(new ProfileSettingsCallback(this, 1));

        AvatarImageLoader.loadLocalAvatar(this, avatarView);

        // Only indexes 1 to 8 are tried, so DEFAULT_ICONS[0] is never shown here. Icons are found
        // by a tag built from the index and "icon", and each found icon's tag is then cleared.
        for (int i = 1; i < 9; i++) {
            final String tag = StringUtils.concat(i, "icon");
            ImageView avatarIcon = (ImageView) avatarList.findViewWithTag(tag);
            if (avatarIcon != null) {
                avatarIcon.setTag(null);
                // The icon loader is created only when at least one icon view is found.
                if (requestManager == null) {
                    requestManager = SizeFormatter.getRequestManager(ProfileSettingsActivity.this);
                }
                MediaImageLoader.loadResourceId(requestManager, AvatarImageLoader.DEFAULT_ICONS[i], avatarIcon);
                // Each icon's listener is given its index i, which matches the DEFAULT_ICONS entry
                // that icon shows.
                avatarIcon.setOnClickListener(new AvatarSelectListener(this, i));
            }
        }

        // The camera and gallery buttons share one listener class, told apart by codes 0 and 1.
        cameraButton.setOnClickListener(new ProfileClickListener(this, 0));
        galleryButton.setOnClickListener(new ProfileClickListener(this, 1));
    }

    private void finishWithoutPrompt() {
        super.finish();
    }

}
