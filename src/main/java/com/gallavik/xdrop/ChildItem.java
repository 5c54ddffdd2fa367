package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * One row of a transfer session: a transfer record (a file or a folder tree) and how it is shown
 * in its section (position flags, its content group). Observers are told what changed with a
 * CompleteEvent.
 */
public class ChildItem extends BaseException {
    /** Row states returned by getState(). */
    public static final int STATE_CANCELED = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_RUNNING = 3;
    public static final int STATE_DONE = 4;

    /** Install states returned by getInstallState(). */
    public static final int APP_NOT_INSTALLED = 0;
    public static final int APP_INSTALLED = 1;
    public static final int APP_OLDER_INSTALLED = 2;

    public TransferItem transfer;
    /** The section the row belongs to; section is the same object. */
    public SectionItem parent;
    public SectionItem section;
    /** List mode of the section the row was added for (1 live, 2 history); state and type too. */
    public final int status;
    public final int state;
    public final int type;
    public ContentType category;
    /** The content group the row is listed in; groupInfo and node are the same object. */
    public ChildGroup group;
    public ChildGroup groupInfo;
    public ChildGroup node;
    public boolean isFirst;
    public boolean isLast;
    public boolean expanded;
    public boolean visible;
    public boolean showTitle;
    public boolean showTop;
    public boolean showBottom;
    public boolean hideDivider;
    /** Bytes moved so far. */
    public long completedSize;
    /** Extra state of a failed row (3: the row offers its action button instead of an error). */
    public int subState;

    public ChildItem(TransferItem transfer, int status) {
        super(keyOf(transfer));
        this.status = status;
        this.state = status;
        this.type = status;
        setTransfer(transfer);
        this.completedSize = transfer.state == ItemState.COMPLETED ? transfer.getTotalSize() : transfer.transferred;
    }

    /** Key of the row for a transfer record, unique within the section and direction. */
    public static String keyOf(TransferItem transfer) {
        String key = transfer.getKey();
        if (key == null) {
            key = transfer.itemId;
        }
        return "C." + key + "." + (transfer.direction != null ? transfer.direction.code : -1);
    }

    private void setTransfer(TransferItem transfer) {
        this.transfer = transfer;
        this.category = transfer.getContentType();
    }

    public final boolean isCollection() {
        return transfer.getKind() == ItemKind.COLLECTION;
    }

    /** A row without a single file (a folder tree or a missing record) can't be shared again. */
    public final boolean isDisabled() {
        return isCollection() || transfer.getContent() == null;
    }

    /** One of STATE_CANCELED, STATE_FAILED, STATE_RUNNING (also waiting) and STATE_DONE. */
    public final int getState() {
        TransferItem t = transfer;
        if (t.cancelled || (t.error != null && t.error.code == Download.ERROR_CANCELED)) {
            return STATE_CANCELED;
        }
        ItemState itemState = t.state;
        if (itemState == ItemState.ERROR || t.failed) {
            return STATE_FAILED;
        }
        if (itemState == ItemState.COMPLETED) {
            return STATE_DONE;
        }
        return STATE_RUNNING;
    }

    /** Takes a new copy of the record; a finished one sets the row's size to its final value. */
    public final void update(TransferItem transfer, boolean inProgress) {
        setTransfer(transfer);
        if (!inProgress) {
            completedSize = transfer.state == ItemState.COMPLETED ? transfer.getTotalSize() : transfer.transferred;
        }
        notifyChange(CompleteEvent.STATE);
    }

    public final void setProgress(TransferItem transfer, long progress) {
        setTransfer(transfer);
        completedSize = progress;
        notifyChange(CompleteEvent.PROGRESS);
    }

    /** Starts the row over, as for a retried transfer. */
    public final void reset() {
        completedSize = 0;
        notifyChange(CompleteEvent.STATE);
    }

    /** Redraws the row. */
    public final void refresh() {
        notifyChange(CompleteEvent.STATE);
    }

    public final void notifyChange(CompleteEvent event) {
        setChanged();
        notifyObservers(event);
    }

    /**
     * Whether the app is on this device: APP_INSTALLED when at the same or a newer version,
     * APP_OLDER_INSTALLED when at an older one, else APP_NOT_INSTALLED.
     */
    public static int getInstallState(Context context, AppInfo app) {
        if (app == null || app.packageName == null) {
            return APP_NOT_INSTALLED;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(app.packageName, 0);
            long installed = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
            return installed >= app.versionCode ? APP_INSTALLED : APP_OLDER_INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            return APP_NOT_INSTALLED;
        }
    }
}
