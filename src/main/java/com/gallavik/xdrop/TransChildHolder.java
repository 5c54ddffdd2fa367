/*
 * Binds one transfer entry, either a single file or a collection, to a row of the session list:
 * name, size text, category icon, thumbnail, progress bar, status text and an action button.
 * bind() stores the item as data, styles the row by its position (group title, margins, rounded
 * background) and then calls bindItemState with both reload flags set. onDataChanged is the
 * observer callback, and it repeats parts of that work when the bound ChildItem reports a
 * CompleteEvent. bindItemState picks the status text and button by transfer direction and state
 * code, using styleActionButton for the button's look and getErrorMessage for failure text.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Observable;

public final class TransChildHolder extends ExpandChild {

    /**
     * This is the inner list row found inside contentView, not the constructor's itemView
     * argument; bindItemState tags it with the bound ChildItem.
     */
    public final View itemView;
    public final ImageView iconView;
    public final TextView sizeText;
    public final TextView nameText;
    public final ProgressBar progressBar;
    public final ImageView errorIcon;
    public final TextView failedText;
    public final ImageView sendFinishIcon;
    public final Button receiveButton;
    public final View titleView;
    public final TextView titleText;
    public final TextView totalInfoText;
    public final View splitterLine;
    public final View topMargin;
    public final View bottomMargin;
    public final View topLine;

    /**
     * One listener serves each holder and is set on receiveButton at every bind; the button's tag,
     * refreshed in bindItemState, carries the item the row currently shows.
     */
    public final ChildClickListener clickListener = new ChildClickListener(this, null, 0);

    public TransChildHolder(Context context, View itemView) {
        super(context, itemView);
        // contentView must be assigned first, because every later lookup searches inside it, or
        // inside titleView or the inner row found through it.
        contentView = itemView.findViewById(R.id.trans_child_common_view);
        titleView = contentView.findViewById(R.id.common_title_view);
        titleText = titleView.findViewById(R.id.common_title);
        totalInfoText = titleView.findViewById(R.id.common_total_info);
        this.itemView = contentView.findViewById(R.id.common_list_item);
        iconView = this.itemView.findViewById(R.id.item_icon);
        sizeText = this.itemView.findViewById(R.id.item_size);
        nameText = this.itemView.findViewById(R.id.item_name);
        progressBar = this.itemView.findViewById(R.id.child_item_progress);
        errorIcon = this.itemView.findViewById(R.id.child_item_error);
        failedText = this.itemView.findViewById(R.id.child_item_failed);
        sendFinishIcon = this.itemView.findViewById(R.id.child_item_send_finish);
        receiveButton = this.itemView.findViewById(R.id.child_item_receive_icon);
        splitterLine = contentView.findViewById(R.id.common_splitter_line);
        bottomMargin = contentView.findViewById(R.id.common_bottom_margin);
        topLine = contentView.findViewById(R.id.common_top_line);
        topMargin = contentView.findViewById(R.id.common_top_margin);
    }

    @Override
    public final void onDataChanged(Observable o, Object arg) {
        // Holders are reused for other items, so a notification from an item that is no longer the
        // bound data (compared by reference) is dropped.
        ChildItem item = (ChildItem) o;
        if (item != data) {
            return;
        }
        // Event ordinal 0 refreshes the state and thumbnail but keeps the progress drawable.
        // Ordinal 1 refreshes the state and progress without reloading the thumbnail. Ordinal 2
        // also updates the group subtitle and reloads both, ordinal 4 only updates the subtitle,
        // and other ordinals change nothing.
        switch (((CompleteEvent) arg).ordinal()) {
            case 0:
                bindItemState(item, false, true);
                break;
            case 1:
                bindItemState(item, true, false);
                break;
            case 2:
                updateSubtitle(item);
                bindItemState(item, true, true);
                break;
            case 4:
                updateSubtitle(item);
                break;
        }
    }

    @Override
    public final void bind(BaseException e) {
        // Set before any view work so that onDataChanged's identity check matches this item for
        // later events.
        data = e;
        final Context context = this.context;
        final ChildItem item = (ChildItem) e;
        // The group title appears only for items flagged showTitle whose group has more than one
        // member; a missing or single-member group hides it.
        titleView.setVisibility(item.showTitle && item.group != null &&
                item.group.size() > 1 ? View.VISIBLE : View.GONE);
        topMargin.setVisibility(item.isFirst ? View.VISIBLE : View.GONE);
        bottomMargin.setVisibility(item.isLast ? View.VISIBLE : View.GONE);
        splitterLine.setVisibility(item.hideDivider ? View.GONE : View.VISIBLE);
        // Picks the rounded background by position. An item that is both first and last gets the
        // fully rounded shape, a first item gets the top shape, a last item gets the bottom shape,
        // and any middle item keeps the center shape.
        int backgroundId = R.drawable.share_session_child_item_bg_center;
        if (item.isFirst && item.isLast) {
            backgroundId = R.drawable.share_session_child_item_bg;
        } else if (item.isFirst) {
            backgroundId = R.drawable.share_session_child_item_bg_top;
        } else if (item.isLast) {
            backgroundId = R.drawable.share_session_child_item_bg_bottom;
        }
        GroupFactory.setBackgroundSafe(contentView, backgroundId);
        if (item.showTitle) {
            titleText.setText(PreferenceStore.getCategoryName(context, item.transfer.getCategory()));
            // The line above the title is hidden on the first row, where the top margin shows
            // instead.
            topLine.setVisibility(item.isFirst ? View.GONE : View.VISIBLE);
            // updateSubtitle reads group, so it runs only when a group is present.
            if (item.group != null) {
                updateSubtitle(item);
            }
        }
        // Collections show their name plus a styled summary; single files show the content's name.
        nameText.setText(item.transfer.getKind() == ItemKind.COLLECTION
                ? getCollectionName(item) : item.transfer.getContent().name);
        bindItemState(item, true, true);
    }

    /**
     * Appends the collection summary in parentheses and styles only that suffix. For a name "Trip"
     * and a summary "12", the text is "Trip (12)". Both spans start at the total length minus the
     * unit length, so they cover exactly "(12)", giving it grey colour and a 12dp size (the true
     * flag makes the size density-independent).
     */
    private static CharSequence getCollectionName(ChildItem childItem) {
        String unit = "(" + childItem.transfer.getCollection().getSummary() + ")";
        CharSequence name = childItem.transfer.getCollection().name + " " + unit;
        SpannableString spannableString = new SpannableString(name);
        spannableString.setSpan(new ForegroundColorSpan(
                        0xFF757575), spannableString.length() - unit.length(),
                spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true),
                spannableString.length() - unit.length(),
                spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Shows the done and total counts for the item's category within its group as "(done/total)",
     * for example "(2/5)". childItem.group must be non-null when this is called.
     */
    public final void updateSubtitle(ChildItem childItem) {
        StringBuilder builder = new StringBuilder();
        totalInfoText.setText(builder.append("(")
                .append(childItem.group.getDoneCount(childItem.transfer.getCategory()))
                .append("/")
                .append(childItem.group.getTotalCount(childItem.transfer.getCategory())).append(")"));
    }

    /**
     * Refreshes everything that changes while a transfer runs. reloadType swaps the progress
     * drawable and resets the progress and error icon, and reloadThumbnail reloads the icon image.
     * The size line, status text and action button are rebound on every call.
     */
    public final void bindItemState(
            final ChildItem childItem,
            boolean reloadType, boolean reloadThumbnail) {
        final Context context = this.context;
        itemView.setTag(childItem);
        String numberText = "";
        // Collections get a count prefix: the item count for COLLECTION kinds, otherwise 1, then a
        // space, the category name and another space, for example "3 " followed by the name and a
        // space.
        if (childItem.isCollection()) {
            numberText = (childItem.transfer.getKind() == ItemKind.COLLECTION
                    ? childItem.transfer.getItemCount() : 1) + " "
                    + PreferenceStore.getCategoryName(context, childItem.transfer.getCategory()) + " ";
        }
        String sizeText2 = FileSizeUtils.formatSize(childItem.completedSize);
        String sizeText3 = FileSizeUtils.formatSize(childItem.transfer.getTotalSize());
        // A finished transfer shows only the completed size, with a category icon on its left. An
        // unfinished one shows the completed and total sizes joined by a slash and clears the
        // icon.
        if (childItem.completedSize == childItem.transfer.getTotalSize()) {
            sizeText.setText(numberText + sizeText2);
            GroupFactory.setDrawableLeft(sizeText, ImageTypeUtil.getCategoryIcon(
                            childItem.transfer.getKind() == ItemKind.COLLECTION
                                    ? childItem.transfer.getCategory()
                                    : ContentTypeResolver.getCategory(childItem.transfer.getContent())),
                    R.dimen.common_3);
        } else {
            sizeText.setText(numberText + sizeText2 + "/" + sizeText3);
            GroupFactory.setDrawableLeft(sizeText, 0, 0);
        }
        // The shared listener and the item tag are set on every bind, so a recycled button acts
        // for the item now shown.
        Button button = receiveButton;
        button.setTag(childItem);
        button.setOnClickListener(clickListener);
        int modeCode = childItem.getState();
        // Sending rows show the action button only in state 3. State 1 shows grey error text,
        // states 2 and 5 show orange error text, and state 4 shows the finish icon. Other state
        // codes leave the error text and finish icon as an earlier bind left them.
        if (childItem.transfer.direction == TransferDirection.SEND) {
            button.setVisibility(View.GONE);
            switch (modeCode) {
                case 1:
                    failedText.setVisibility(View.VISIBLE);
                    sendFinishIcon.setVisibility(View.GONE);
                    failedText.setText(getErrorMessage(context, childItem));
                    failedText.setTextColor(0xFF757575);
                    break;
                case 2:
                case 5:
                    failedText.setVisibility(View.VISIBLE);
                    sendFinishIcon.setVisibility(View.GONE);
                    failedText.setText(getErrorMessage(context, childItem));
                    failedText.setTextColor(0xFFFD7227);
                    break;
                case 3:
                    failedText.setVisibility(View.GONE);
                    sendFinishIcon.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    styleActionButton(modeCode, button, 0);
                    break;
                case 4:
                    failedText.setVisibility(View.GONE);
                    sendFinishIcon.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            sendFinishIcon.setVisibility(View.GONE);
            switch (modeCode) {
                case 2:
                    // In state 2, a subState of 3 shows the action button in place of the error
                    // text.
                    if (childItem.subState == 3) {
                        failedText.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        styleActionButton(modeCode, button, 0);
                    } else {
                        failedText.setVisibility(View.VISIBLE);
                        failedText.setText(getErrorMessage(context, childItem));
                        failedText.setTextColor(0xFFFD7227);
                        button.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    failedText.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
                    failedText.setText(getErrorMessage(context, childItem));
                    failedText.setTextColor(0xFF999999);
                    break;
                case 3:
                    failedText.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    styleActionButton(modeCode, button, 0);
                    break;
                case 4:
                    // In state 4 the row offers an action only if its target still exists: content
                    // URIs pass without a file check, while plain paths must exist on disk.
                    // Otherwise the row reports the file as missing.
                    TransferItem item = childItem.transfer;
                    String filePath = item != null ? item.getPath() : "";
                    if (DisplayUtils.isContentUri(filePath)
                            || DataFile.fromPath(filePath).exists()) {
                        failedText.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        // Defaults to "open", which collections and any category without its own
                        // case keep.
                        int sendFinishStage = R.string.common_operate_open;
                        if (!childItem.isCollection()) {
                            ContentItem2 contentItem = childItem.transfer.getContent();
                            // The action label depends on the category's ordinal
                            switch (childItem.transfer.getCategory()) {
                                case MUSIC:
                                case VIDEO:
                                    sendFinishStage = R.string.common_operate_play;
                                    break;
                                case PHOTO:
                                    sendFinishStage = R.string.common_operate_preview;
                                    break;
                                case APP:
                                case GAME:
                                    // Install state 1 offers "run", except for this app's own
                                    // package, where -1 tells styleActionButton to hide the
                                    // button. State 2 offers update, 3 installing, 4 retry, and
                                    // anything else install.
                                    int installState = ChildItem.getInstallState(
                                            context, (AppInfo) contentItem);
                                    switch (installState) {
                                        case 1:
                                            sendFinishStage = context.getPackageName().equals(
                                                    ((AppInfo) contentItem).packageName)
                                                    ? -1 : R.string.common_operate_run;
                                            break;
                                        case 2:
                                            sendFinishStage = R.string.common_operate_update;
                                            break;
                                        case 3:
                                            sendFinishStage = R.string.common_operate_installing;
                                            break;
                                        case 4:
                                            sendFinishStage = R.string.common_operate_retry;
                                            break;
                                        default:
                                            sendFinishStage = R.string.common_operate_install;
                                            break;
                                    }
                                    break;
                                case FILE:
                                    sendFinishStage = R.string.common_operate_open;
                                    break;
                                case CONTACT:
                                    // The contact's OptState property is mapped through
                                    // TransferStatus.BY_CODE to a status whose ordinal picks
                                    // importing or imported, and otherwise import.
                                    int optState = ((TransferStatus) TransferStatus.BY_CODE.get(
                                            contentItem.getIntProperty("OptState"))).ordinal();
                                    switch (optState) {
                                        case 1:
                                            sendFinishStage = R.string.common_operate_importing;
                                            break;
                                        case 2:
                                            sendFinishStage = R.string.common_operate_imported;
                                            break;
                                        default:
                                            sendFinishStage = R.string.common_operate_import;
                                            break;
                                    }
                                    break;
                            }
                        }
                        styleActionButton(4, button, sendFinishStage);
                    } else {
                        failedText.setVisibility(View.VISIBLE);
                        button.setVisibility(View.GONE);
                        failedText.setText(R.string.content_file_not_exist);
                        failedText.setTextColor(0xFFFD7227);
                    }
                    break;
                case 5:
                    failedText.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
                    failedText.setText(getErrorMessage(context, childItem));
                    failedText.setTextColor(0xFFFD7227);
                    break;
                default:
                    failedText.setVisibility(View.GONE);
                    button.setVisibility(View.GONE);
                    break;
            }
        }
        if (reloadType) {
            // The old drawable's bounds are copied onto the new one so the bar keeps drawing at
            // its current size after the swap.
            Rect bounds = progressBar.getProgressDrawable().getBounds();
            progressBar.setProgressDrawable(context.getResources().getDrawable(
                    childItem.transfer.direction == TransferDirection.RECEIVE
                            ? R.drawable.share_session_receive_progressbar
                            : R.drawable.share_session_send_progressbar));
            progressBar.getProgressDrawable().setBounds(bounds);
            // Percent done: 512 of 2048 bytes gives 512 * 100.0 / 2048 = 25. A total of 0 yields
            // 100 and skips the division.
            int totalSize = childItem.transfer.getTotalSize() != 0
                    ? (int) (childItem.completedSize * 100.0 / childItem.transfer.getTotalSize())
                    : 100;
            // Mapped mode index 2 shows the bar, and indexes 1 and 4 show the error icon with the
            // bar hidden. Index 0 hides both, and index 3 or any other index pins progress at 100
            // with both hidden.
            switch (ModeUtils.toIndex(childItem.getState())) {
                case 0:
                    progressBar.setProgress(totalSize);
                    progressBar.setVisibility(View.GONE);
                    errorIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    progressBar.setProgress(totalSize);
                    progressBar.setVisibility(View.GONE);
                    errorIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    progressBar.setProgress(totalSize);
                    progressBar.setVisibility(View.VISIBLE);
                    errorIcon.setVisibility(View.GONE);
                    break;
                case 3:
                default:
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                    errorIcon.setVisibility(View.GONE);
                    break;
                case 4:
                    progressBar.setProgress(totalSize);
                    progressBar.setVisibility(View.GONE);
                    errorIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // Thumbnails load only when requested and only while GroupFactory.isActivityGone does not
        // report the icon's context as gone.
        if (reloadThumbnail && !GroupFactory.isActivityGone(iconView.getContext())) {
            Context context2 = iconView.getContext();
            boolean isReceiver = true;
            if (childItem.isCollection()) {
                CollectionInfo collectionInfo = childItem.transfer.getCollection();
                MediaImageLoader.displayThumbnail(
                        context2, collectionInfo, iconView,
                        ImageTypeUtil.getCollectionIcon(collectionInfo.type));
                // Returning here ends bindItemState for collections, so code added below this
                // block does not run for them.
                return;
            }
            if (childItem.transfer.direction != TransferDirection.RECEIVE) {
                isReceiver = false;
            }
            FileItem fileItem = childItem.transfer.getContent();
            ContentType type = ContentTypeResolver.getCategory(fileItem);
            // The corner tag on iconView depends on content type: 5 for video and photo, 10 for
            // music, and 0 for everything else.
            if (type == ContentType.VIDEO || type == ContentType.PHOTO) {
                iconView.setTag(R.id.corner, 5);
            } else if (type == ContentType.MUSIC) {
                iconView.setTag(R.id.corner, 10);
            } else {
                iconView.setTag(R.id.corner, 0);
            }
            // A received file that already exists locally loads from its local path. Sent items,
            // and received items without an existing local file, load by content type.
            if (isReceiver && !TextUtils.isEmpty(fileItem.localPath)
                    && DataFile.fromPath(fileItem.localPath).exists()) {
                MediaImageLoader.loadUrl(
                        context2, fileItem.localPath, iconView, ImageTypeUtil.getFileIcon(fileItem));
            } else {
                MediaImageLoader.displayByType(
                        context2, fileItem, iconView, ImageTypeUtil.getFileIcon(fileItem));
            }
        }
    }

    /**
     * Styles the action button for a mode that ModeUtils.toIndex maps to an index. The button is
     * enabled and shown up front, so each branch only sets text and colours, and index 3 hides it
     * again when textId is -1. Index 4 changes only the text colour and keeps the earlier text and
     * background; unlisted indexes keep the previous look.
     */
    public static void styleActionButton(int i, Button button, int textId) {
        button.setEnabled(true);
        button.setVisibility(View.VISIBLE);
        switch (ModeUtils.toIndex(i)) {
            case 0:
                button.setText(R.string.common_operate_cancel);
                GroupFactory.setBackgroundSafe(
                        button, R.drawable.common_capsule_button_stroke_gray);
                button.setVisibility(View.VISIBLE);
                button.setTextColor(0xFF999999);
                break;
            case 1:
                button.setText(R.string.common_operate_retry);
                GroupFactory.setBackgroundSafe(
                        button, R.drawable.common_capsule_button_stroke_red);
                button.setTextColor(0xFFFD7227);
                break;
            case 2:
                button.setText(R.string.common_operate_cancel);
                GroupFactory.setBackgroundSafe(
                        button, R.drawable.common_capsule_button_stroke_gray);
                button.setTextColor(0xFF757575);
                break;
            case 3:
                // A textId of -1 means no action applies to the item, so the button is removed
                // rather than labelled.
                if (textId == -1) {
                    button.setVisibility(View.GONE);
                    break;
                } else {
                    button.setText(textId);
                    GroupFactory.setBackgroundSafe(
                            button, R.drawable.common_capsule_button_stroke_blue);
                    button.setTextColor(0xFF1777F3);
                    break;
                }
            case 4:
                button.setTextColor(0xFFFD7227);
                break;
        }
    }

    /**
     * Maps the transfer's error code to a message. A missing error counts as code 0, which gets
     * the generic transfer-failed text, as do unlisted codes.
     */
    public static String getErrorMessage(Context context, ChildItem childItem) {
        switch (childItem.transfer.error != null ? childItem.transfer.error.code : 0) {
            case 5:
                // Code 5 separates external storage that is not in the "mounted" state from a file
                // that simply was not found.
                return !"mounted".equals(Environment.getExternalStorageState())
                        ? context.getString(R.string.common_content_sdcard_unavailable)
                        : context.getString(R.string.common_content_file_not_found);
            case 7:
                return context.getString(R.string.common_content_space_not_enough);
            case 8:
                return context.getString(R.string.share_session_express_canceled);
            case 9:
                return context.getString(R.string.share_session_receive_album_error);
            case 11:
                return context.getString(R.string.share_session_receive_apple_error);
            case 12:
                return context.getString(R.string.common_content_cannot_created_file);
            default:
                return context.getString(R.string.content_file_transfer_failed);
        }
    }
}
