/*
 * Serves many unrelated click handlers through one listener class. The int type fixed at
 * construction selects a branch of onClick, and target is the object that branch casts and works
 * on, such as an adapter, dialog, fragment, activity or share controller. Pairing a type with the
 * wrong target class fails with a ClassCastException only when the view is clicked, not when the
 * dispatcher is built. Many branches also read the clicked view's tag or id, so the view must
 * carry what its branch expects. Branches open screens, close dialogs kept on a dialog stack,
 * forward actions to listeners or send share intents, and keep no state of their own.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.base.BaseFragment;
import com.gallavik.xdrop.content.SlidingTabLayout;
import com.gallavik.xdrop.content.app.mgr.AppMainActivity;
import com.gallavik.xdrop.content.file.FilePathView;
import com.gallavik.xdrop.content.operate.ContentPropertyDialogFragment;
import com.gallavik.xdrop.content.photo.PhotoBrowseActivity;
import com.gallavik.xdrop.content.webtrans.WebTransWelcomeActivity;
import com.gallavik.xdrop.history.HistoryMainActivity;
import com.gallavik.xdrop.history.HistoryManagerActivity;
import com.gallavik.xdrop.history.session.HistoryTransActivity;
import com.gallavik.xdrop.history.session.HistoryTransFragment;
import com.gallavik.xdrop.invite.InviteMainActivity;
import com.gallavik.xdrop.main.MainActionView;
import com.gallavik.xdrop.main.MainFeatureView;
import com.gallavik.xdrop.profile.ProfileSettingsActivity;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.socialshare.ShareDialogFragment;
import com.gallavik.xdrop.trans.dlg.BaseDlg;
import com.gallavik.xdrop.trans.found.FoundFragment;
import com.gallavik.xdrop.trans.found.dlg.MoreDeviceDlg;
import com.gallavik.xdrop.trans.session.peerdata.PeerDataFragment;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Picks the branch: values 0 to 28 have their own case, and every other value, negatives
     * included, runs the default SMS share.
     */
    public final int type;
    /**
     * Cast without a check to the class its branch needs; most branches dereference it at once, so
     * it must be set.
     */
    public final Object target;

    public ClickDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Exactly one branch runs per click; inside branches that serve several views, the view id
     * decides the action.
     */
    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: {
                // The tag is an ExpandHolder holding the app item and its status; with no tag or
                // no confirm listener the click does nothing.
                ExpandHolder holder = (ExpandHolder) v.getTag();
                if (holder != null && (ConfirmListener) ((ExpandAdapter) target).confirmListener != null) {
                    // The delete button sends action 4, the same code that a status click on a
                    // status-1 item sends.
                    if (v.getId() == R.id.btn_content_app_item_del) {
                        ((ConfirmListener) ((ExpandAdapter) target).confirmListener).onAction(
                                (AppItem2) holder.item, 4);
                    } else if (v.getId() == R.id.child_item_status) {
                        // Status maps to an action: 0 sends 1, 2 sends 3 and 1 sends 4; any other
                        // status sends nothing.
                        if (holder.status == 0) {
                            ((ConfirmListener) ((ExpandAdapter) target).confirmListener).onAction(
                                    (AppItem2) holder.item, 1);
                        } else if (holder.status == 2) {
                            ((ConfirmListener) ((ExpandAdapter) target).confirmListener).onAction(
                                    (AppItem2) holder.item, 3);
                        } else if (holder.status == 1) {
                            ((ConfirmListener) ((ExpandAdapter) target).confirmListener).onAction(
                                    (AppItem2) holder.item, 4);
                        }
                    }
                }
                break;
            }

            case 1: {
                // The menu popup comes from the item listener's owner and is shown anchored at the
                // clicked view, unless MenuPopup.isShowing already reports it for this view.
                ConfirmListener menuListener = ((ExpandAdapter) target).itemListener;
                if (menuListener != null) {
                    MenuPopup popup = (MenuPopup) menuListener.owner;
                    if (!MenuPopup.isShowing(popup, v)) {
                        MenuPopup.show(popup, v, false);
                    }
                }
                break;
            }

            case 2: {
                // Closes the dialog only when it has a listener and allows closing by click; the
                // listener must be a DlgCloser that holds the dialog manager and the dialog to
                // remove.
                BaseDlg dlg = (BaseDlg) target;
                DlgListener listener = dlg.listener;
                if (listener != null && dlg.clickCancel) {
                    DlgCloser holder = (DlgCloser) listener;
                    LocalBroadcastHelper manager = (LocalBroadcastHelper) holder.manager;
                    // The dialog removed is holder.dlg, a separate reference from the clicked dlg,
                    // and it leaves the stack before its view is detached.
                    BaseDlg dialog = (BaseDlg) holder.dlg;
                    ((Stack) manager.dialogStack).remove(dialog);
                    // Floating dialogs live in the window manager, the others in the page container.
                    if (dialog.fullScreen) {
                        // Errors from the window manager, such as the view no longer being
                        // attached, are swallowed here; the container path has no such guard.
                        try {
                            ((WindowManager) manager.windowManager).removeView(dialog);
                        } catch (Throwable ignored) {
                        }
                    } else {
                        ((ViewGroup) manager.container).removeView(dialog);
                    }
                }
                break;
            }

            // Only dismisses the property dialog, with no cancel callback, unlike case 21.
            case 3: {
                ((ContentPropertyDialogFragment) target).dismissSafely();
                break;
            }

            case 4: {
                // The tag must be a HistoryFileEntryHolder. Items without a content type open nothing.
                HistoryFileEntry info = ((HistoryFileEntryHolder) v.getTag()).entry;
                ContentType contentType = info.type;
                if (contentType != null) {
                    MultiTypeAdapter adapter = (MultiTypeAdapter) target;
                    Context context = adapter.context;
                    Intent intent = new Intent(context, HistoryManagerActivity.class);
                    // adapter.helper must be a String; it is passed on as the portal extra here
                    // and in case 6, which opens the per-peer history the same way.
                    intent.putExtra("portal", (String) adapter.helper);
                    intent.putExtra("type", contentType.key);
                    intent.putExtra("title", info.name);
                    context.startActivity(intent);
                }
                break;
            }

            case 5: {
                Object pathItem = ((FilePathView) target).pathItem;
                if (pathItem != null) {
                    ((ConfirmListener) pathItem).onSearch("");
                }
                break;
            }

            case 6: {
                // The tag must be a HistoryUserHolder with its peer set.
                PeerInfo2 peer = ((HistoryUserHolder) v.getTag()).peer;
                MultiTypeAdapter adapter = (MultiTypeAdapter) target;
                Context context = adapter.context;
                Intent intent = new Intent(context, HistoryTransActivity.class);
                intent.putExtra("portal", (String) adapter.helper);
                intent.putExtra("device_id", peer.deviceId);
                intent.putExtra("device_name", peer.deviceName);
                context.startActivity(intent);
                break;
            }

            case 7: {
                // Cases 7 and 8 open the invite screen with no extras, from the page's context or
                // from the fragment's callbacks, which serve as both Context and starter.
                BasePage page = (DevicePage) target;
                Intent intent = new Intent(page.context, InviteMainActivity.class);
                page.context.startActivity(intent);
                break;
            }

            case 8: {
                BaseFragment fragment = (HistoryTransFragment) target;
                fragment.callbacks.startActivity(new Intent(fragment.callbacks, InviteMainActivity.class));
                break;
            }

            case 9: {
                // The holder's position indexes adapter.keys, whose entry is the language code to
                // apply.
                LanguageViewHolder holder = (LanguageViewHolder) v.getTag();
                LanguageAdapter adapter = (LanguageAdapter) target;
                String preCode = (String) adapter.keys.get(holder.position);
                // The chosen code is kept both in the static field and in preferences, and both
                // are written before applyLocale is called.
                LocaleHelper.selectedLanguageCode = preCode;
                new Preferences(AppContext.application).putString(
                        "KEY_SELECTED_LANGUAGE_CODE", preCode);
                Context context = adapter.context.getApplicationContext();
                LocaleHelper.applyLocale(context);
                // Close the running screens, then relaunch the main screen in the new language.
                Application application = AppContext.application;
                Intent exitIntent = new Intent("com.gallavik.xdrop.action.EXIT_SELF");
                LocalBroadcastHelper broadcastHelper = LocalBroadcastHelper.getInstance(application);
                // executePendingBroadcasts runs only when sendBroadcast returns true; the relaunch
                // below happens in either case.
                if (broadcastHelper.sendBroadcast(exitIntent)) {
                    broadcastHelper.executePendingBroadcasts();
                }
                // The relaunch is built and started from the application, not from the adapter's
                // context.
                Intent restartIntent = new Intent(AppContext.application, MainActivity.class);
                restartIntent.putExtra("PortalFrom", "fm_language");
                restartIntent.addFlags(268435456);
                restartIntent.addFlags(65536);
                AppContext.application.startActivity(restartIntent);
                break;
            }

            case 10: {
                // One dispatcher serves three action bar views, told apart by id; other ids do
                // nothing.
                MainActionView mainActionView = (MainActionView) target;
                if (v.getId() == R.id.invite_view) {
                    InviteMainActivity.start(mainActionView.activity, "main_action_bar");
                } else if (v.getId() == R.id.more) {
                    MenuHelper.show(v, mainActionView.getActionMenuItemList(), false,
                            mainActionView.menuClickListener);
                } else if (v.getId() == R.id.history_entry) {
                    HistoryMainActivity.start(mainActionView.activity, "main_action_bar",
                            "page_history");
                    // Hiding the tip and resetting the flag and unread count happen only while
                    // id_history is set, so later taps skip these writes.
                    if (PrefUtils.getFlag("id_history")) {
                        mainActionView.historyTip.setVisibility(8);
                        PrefUtils.setFlag("id_history", false);
                        PrefUtils.setInt(0, "KEY_TRANS_TIP_UNREAD_COUNT");
                    }
                }
                break;
            }

            case 11: {
                // Opens the drawer onto the navigation view; both must already be bound on the
                // activity.
                MainActivity activity = (MainActivity) target;
                activity.drawerLayout.openDrawer(activity.navigationView);
                break;
            }

            case 12: {
                // Missing tags and tags that are not a LabeledValue are ignored, and a label name
                // not matched below does nothing.
                if (v.getTag() != null) {
                    if (!(v.getTag() instanceof LabeledValue)) {
                        break;
                    }
                    LabeledValue labeledValue = ((LabeledValue) v.getTag());
                    MainFeatureView featureView = (MainFeatureView) target;
                    switch (labeledValue.name) {
                        case "feature_pc": {
                            Intent intent = new Intent(featureView.context, WebTransWelcomeActivity.class);
                            featureView.context.startActivity(intent);
                            break;
                        }
                        // Unlike the history entry in case 10, this clears the flag and unread
                        // count without checking the flag and without hiding a tip view.
                        case "feature_file": {
                            HistoryMainActivity.start(featureView.context, "main_feature_view", "page_files");
                            PrefUtils.setFlag("id_history", false);
                            PrefUtils.setInt(0, "KEY_TRANS_TIP_UNREAD_COUNT");
                            break;
                        }
                        case "feature_app_manager": {
                            Intent intent = new Intent(featureView.context, AppMainActivity.class);
                            intent.putExtra("portal", "main_feature_view");
                            featureView.context.startActivity(intent);
                            break;
                        }
                        // id_remove_ad is cleared before refreshTips runs, so the refresh sees the
                        // cleared flag.
                        case "feature_remove_ad": {
                            PrefUtils.setFlag("id_remove_ad", false);
                            AdManager.showRemoveAdTip(featureView.context);
                            featureView.refreshTips();
                            break;
                        }
                    }
                    break;
                } else {
                    break;
                }
            }

            case 13: {
                // The row's tag is the device; the dialog comes from the adapter's holder, and
                // listener2's owner is the scan presenter that handles the choice.
                DeviceInfo2 device = (DeviceInfo2) v.getTag();
                MoreDeviceDlg dlg = (MoreDeviceDlg) ((DeviceAdapter) target).holder.dialog;
                Listener2 listener = dlg.listener2;
                if (listener != null) {
                    ScanPresenter session = (ScanPresenter) ((ConfirmListener) listener).owner;
                    // The device click is handled first; the more_device dialog is then closed
                    // with the same stack-then-detach steps as case 2, and if findDialog returns
                    // null nothing is closed.
                    ScanPresenter.onDeviceClick(session, device);
                    LocalBroadcastHelper dialogHelper = session.dlgManager;
                    BaseDlg moreDeviceDlg = dialogHelper.findDialog("more_device");
                    if (moreDeviceDlg != null) {
                        ((Stack) dialogHelper.dialogStack).remove(moreDeviceDlg);
                        if (moreDeviceDlg.fullScreen) {
                            try {
                                ((WindowManager) dialogHelper.windowManager).removeView(moreDeviceDlg);
                            } catch (Throwable ignored) {
                            }
                        } else {
                            ((ViewGroup) dialogHelper.container).removeView(moreDeviceDlg);
                        }
                    }
                }
                break;
            }

            case 14: {
                // The header icon, name and more button all open profile settings; a missing
                // activity is ignored instead of thrown.
                if (v.getId() == R.id.icon || v.getId() == R.id.name ||
                        v.getId() == R.id.iv_navigation_view_more) {
                    ButtonListeners listeners = (ButtonListeners) target;
                    Intent intent = new Intent((FragmentActivity) listeners.activity, ProfileSettingsActivity.class);
                    try {
                        ((FragmentActivity) listeners.activity).startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                break;
            }

            case 15: {
                // Only the download button acts; if the sharing user is unknown or offline, a
                // toast shows and finishSelection is skipped.
                if (v.getId() == R.id.btn_download) {
                    PeerDataFragment fragment = (PeerDataFragment) target;
                    PeerInfo2 peer = UserManager.findUser(fragment.peerData.shareUserId);
                    if (peer == null || !peer.online) {
                        ToastUtil.show(R.string.share_session_request_user_offline, 0);
                        break;
                    }
                    // With no expand handler or nothing selected no request is sent, yet
                    // finishSelection still runs for an online user.
                    if (fragment.expandHandler != null) {
                        ArrayList items = fragment.getSelectedItems();
                        if (!items.isEmpty()) {
                            // The request goes through the session of the TranService held in
                            // expandHandler.binder, addressed by the peer's id.
                            BatchSender sender = ((TranService) fragment.expandHandler.binder).session;
                            sender.requestContents(peer.id, items);
                        }
                    }
                    fragment.finishSelection();
                }
                break;
            }

            case 16: {
                // Only the share-info entry forwards action 1 with the holder itself; other ids do
                // nothing.
                if (v.getId() == R.id.shareinfo_entry) {
                    ShareViewHolder holder = (ShareViewHolder) target;
                    holder.listener.onViewAction(1, holder);
                    break;
                }
                break;
            }

            case 17: {
                PhotoBrowseActivity activity = (PhotoBrowseActivity) target;
                // Back finishes the screen, a header tap removes pending message 1 from the
                // handler, and more opens a menu for the current page.
                if (v.getId() == R.id.back_button) {
                    activity.finish();
                } else if (v.getId() == R.id.photo_header) {
                    activity.handler.removeMessages(1);
                } else if (v.getId() == R.id.more_button) {
                    PhotoPagerController pager = activity.pagerController;
                    int position = pager.viewPager.getCurrentItem();
                    // The item is null when the loader or data source is missing or the position
                    // is outside 0 to count minus 1, e.g. position 5 with count 5; the menu is
                    // shown even then.
                    FileItem item = pager.loader != null && pager.loader.dataSource != null &&
                            position >= 0 && position < pager.loader.dataSource.getCount() ?
                            (FileItem) pager.loader.dataSource.getItem(position) : null;
                    new MenuPopup(activity).showMenu(activity, item);
                }
                break;
            }

            case 18: {
                // The tag is a ContentNode whose item must be a FileItem; photos open the viewer,
                // and anything else opens by path.
                ContentNode node = (ContentNode) v.getTag();
                FileItem fileItem = (FileItem) node.item;
                FileGridAdapter adapter = (FileGridAdapter) target;
                if (ContentTypeResolver.typeOf(fileItem) == ContentType.PHOTO) {
                    // Open the photo viewer with all photos of this list.
                    ArrayList photos = new ArrayList<>();
                    // Only FileItem entries typed as photos are kept, in list order, e.g. items
                    // [folder, photo A, document, photo B] give [A, B], and the clicked item is
                    // passed alongside.
                    for (ContentItem contentItem : (List<ContentItem>) adapter.items) {
                        if (contentItem instanceof FileItem) {
                            FileItem candidate = (FileItem) contentItem;
                            if (ContentTypeResolver.typeOf(candidate) == ContentType.PHOTO) {
                                photos.add(candidate);
                            }
                        }
                    }
                    com.gallavik.xdrop.content.photo.PhotoBrowseActivity.start(adapter.context, photos, fileItem);
                } else {
                    com.gallavik.xdrop.content.browse.FolderListView.openFile(adapter.context, fileItem.path);
                }
                break;
            }

            case 19: {
                // Passes only the clicked view's id; PinnedExpandView decides what it means.
                PinnedExpandView.onItemClick((PinnedExpandView) target, v.getId());
                break;
            }

            case 20: {
                ScanPresenter session = (ScanPresenter) target;
                AppPermissions instance = DefaultHolder.DEFAULT_INSTANCE;
                // With camera permission granted or not yet known, the found screen switches to
                // mode 3 if a host is attached; otherwise permission is requested with a
                // PermissionTask of type 1 carrying the session.
                if (instance.isGrantedOrUnknown(session.activity, "android.permission.CAMERA")) {
                    BaseFragment2 foundCallback = session.host;
                    if (foundCallback != null) {
                        ((FoundFragment) foundCallback).switchMode(3);
                    }
                } else {
                    instance.requestPermissions(session.activity,
                            AppPermissions.CAMERA_PERMISSIONS, new PermissionTask(1, session));
                }
                // The popup is dismissed and cleared whichever path ran, so a later click finds
                // none and skips this step.
                PopupWindow popupWindow = session.popup;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    session.popup = null;
                }
                break;
            }

            case 21: {
                BaseDialogFragment fragment = (ShareDialogFragment) target;
                // Dismisses first and reports the cancel after, so onDialogCancel runs once the
                // dismiss call returns.
                fragment.dismissSafely();
                fragment.onDialogCancel();
                break;
            }

            case 22: {
                int position = 0;
                SlidingTabLayout slidingTab = (SlidingTabLayout) target;
                // The tab index is found by identity among the strip's children; a view not in the
                // strip falls back to index 0.
                for (int i = 0; i < slidingTab.tabStrip.getChildCount(); i++) {
                    if (v == slidingTab.tabStrip.getChildAt(i)) {
                        position = i;
                        break;
                    }
                }
                // Tapping the current tab notifies the same-tab listener with false and stays put;
                // any other tab scrolls there with animation and notifies the change listener with
                // true. Both listeners must be ContentManager instances whose tabKeys has an entry
                // for each tab index.
                if (slidingTab.viewPager.getCurrentItem() == position) {
                    if (slidingTab.onSameTabSelectedListener != null) {
                        ContentManager manager = (ContentManager) slidingTab.onSameTabSelectedListener;
                        manager.onTabSelected(v, manager.tabKeys[position], false);
                    }
                } else {
                    slidingTab.viewPager.setCurrentItem(position, true);
                    if (slidingTab.onTabChangeListener != null) {
                        ContentManager manager = (ContentManager) slidingTab.onTabChangeListener;
                        manager.onTabSelected(v, manager.tabKeys[position], true);
                    }
                }
                break;
            }

            case 23: {
                // Cases 23 to 28 and the default share cache.message alike: they call onDismiss on
                // the cache listener when one is set, then use one channel. This one sends an
                // email with the app name as subject.
                ShareMethod shareController = (ShareMethod) target;
                if ((ConfirmListener) shareController.cache.listener != null) {
                    ((ConfirmListener) shareController.cache.listener).onDismiss();
                }
                String subject = shareController.context.getString(R.string.app_name);
                AppUtils.sendEmail(shareController.context, subject,
                        (String) shareController.cache.message, "");
                break;
            }

            case 24: {
                ShareMethod shareController = (ShareMethod) target;
                if ((ConfirmListener) shareController.cache.listener != null) {
                    ((ConfirmListener) shareController.cache.listener).onDismiss();
                }
                // Cases 24 to 27 each hand the text to one fixed package through shareText; only
                // case 25 passes true as the last argument.
                ShareMethod.shareText(shareController.context, "com.facebook.katana",
                        (String) shareController.cache.message, false);
                break;
            }

            case 25: {
                ShareMethod shareController = (ShareMethod) target;
                if ((ConfirmListener) shareController.cache.listener != null) {
                    ((ConfirmListener) shareController.cache.listener).onDismiss();
                }
                ShareMethod.shareText(shareController.context, "com.facebook.lite",
                        (String) shareController.cache.message, true);
                break;
            }

            case 26: {
                ShareMethod shareController = (ShareMethod) target;
                if ((ConfirmListener) shareController.cache.listener != null) {
                    ((ConfirmListener) shareController.cache.listener).onDismiss();
                }
                ShareMethod.shareText(shareController.context, "com.instagram.android",
                        (String) shareController.cache.message, false);
                break;
            }

            case 27: {
                ShareMethod shareController = (ShareMethod) target;
                if ((ConfirmListener) shareController.cache.listener != null) {
                    ((ConfirmListener) shareController.cache.listener).onDismiss();
                }
                ShareMethod.shareText(shareController.context, "com.facebook.mlite",
                        (String) shareController.cache.message, false);
                break;
            }

            case 28: {
                ShareMethod shareController = (ShareMethod) target;
                if ((ConfirmListener) shareController.cache.listener != null) {
                    ((ConfirmListener) shareController.cache.listener).onDismiss();
                }
                // Cases 28 and default both build an SMS SENDTO intent with no recipient and the
                // text as sms_body, started for result with request code 1, so context must be an
                // Activity; case 28 pins one package.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:"));
                intent.putExtra("sms_body", (String) shareController.cache.message);
                intent.putExtra("exit_on_sent", true);
                // Any exception is swallowed here, including one from a missing handler for the
                // pinned package.
                try {
                    intent.setPackage("com.facebook.orca");
                    ((Activity) shareController.context).startActivityForResult(intent, 1);
                } catch (Exception ignored) {
                }
                break;
            }

            // Any type outside 0 to 28 lands here and treats target as a ShareMethod; with no
            // package set, the system resolves any SMS handler.
            default: {
                ShareMethod shareController = (ShareMethod) target;
                if ((ConfirmListener) shareController.cache.listener != null) {
                    ((ConfirmListener) shareController.cache.listener).onDismiss();
                }
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:"));
                intent.putExtra("sms_body", (String) shareController.cache.message);
                intent.putExtra("exit_on_sent", true);
                try {
                    ((Activity) shareController.context).startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            }
        }
    }
}
