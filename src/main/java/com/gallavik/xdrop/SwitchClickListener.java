/*
 * A single click listener where actionId picks the behaviour and payload is the object acted on,
 * cast to the type that case expects. Cases 0 and 1 notify an optional listener and share a cached
 * text to a fixed package. Case 2 handles storage choices in a settings dialog, and case 3 serves
 * the send and tips views of a transfer fragment. Case 4 turns a session item's state into a view
 * action, and case 5 routes the operate panel's buttons. Any other id sends a vibrate command to a
 * user.
 */
package com.gallavik.xdrop;

import android.os.Bundle;
import android.view.View;

import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.settings.StorageSetDialogFragment;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;
import com.gallavik.xdrop.trans.user.ShareTipsFragment;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Must agree with the type of payload; a mismatched pair fails with ClassCastException on the
     * first click.
     */
    public final int actionId;
    public final Object payload;

    public SwitchClickListener(int actionId, Object payload) {
        this.actionId = actionId;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.payload;
        switch(this.actionId) {
            case 0: {
                ShareMethod share = (ShareMethod)target;
                // The share cache carries both the optional listener and the message text to
                // share.
                ConfirmListener listener = (ConfirmListener)share.cache.listener;
                // The listener is told before the cached message is shared to the fixed package;
                // the same holds in case 1.
                if (listener != null) {
                    listener.onSelected();
                }
                ShareMethod.shareText(share.context, "com.twitter.android", (String)share.cache.message, false);
                break;
            }
            case 1: {
                ShareMethod share = (ShareMethod)target;
                ConfirmListener listener = (ConfirmListener)share.cache.listener;
                if (listener != null) {
                    listener.onSelected();
                }
                ShareMethod.shareText(share.context, "com.whatsapp", (String)share.cache.message, false);
                break;
            }
            case 2: {
                ItemTag tag = (ItemTag)view.getTag();
                if (tag != null) {
                    StorageSetDialogFragment dialog = (StorageSetDialogFragment)target;
                    // Types 1 and 2 mark the clicked entry as the selection, and type 3 goes to
                    // external storage selection. Type 4 shows the no-permission confirm dialog,
                    // and any other type is ignored.
                    int type = tag.type;
                    if (type != 1 && type != 2) {
                        if (type != 3) {
                            if (type == 4) {
                                Bundle bundle = new Bundle();
                                String message = dialog.getString(R.string.setting_storage_no_permission_prompt);
                                bundle.putString("msg", message);
                                message = dialog.getString(R.string.setting_storage_no_permission_prompt);
                                bundle.putString("msg", message);
                                // The confirm dialog is built on the storage dialog's activity and
                                // shown there under the tag "nopermission".
                                ConfirmDialogFragment fragment = new ConfirmDialogFragment(dialog.activity);
                                fragment.controller = new RetrieverDataSource(1);
                                fragment.mode = 1;
                                fragment.setArguments(bundle);
                                fragment.showDialog(dialog.activity.getSupportFragmentManager(), "nopermission");
                            }
                        } else {
                            StorageSetDialogFragment.selectExternalStorage(dialog);
                        }
                    } else {
                        // Single choice: clear every checkbox, then mark the clicked one.
                        int count = dialog.storageContainer.getChildCount();
                        for(int i = 0; i < count; ++i) {
                            dialog.storageContainer.getChildAt(i).findViewById(R.id.checkbox).setSelected(false);
                        }
                        view.findViewById(R.id.checkbox).setSelected(true);
                        dialog.selectedTag = tag;
                    }
                }
                break;
            }
            case 3: {
                int view_id = view.getId();
                int target_id = R.id.btn_send;
                TransFragment fragment = (TransFragment)target;
                // The send button switches the transfer activity to the content page and records
                // that content is shown. Without a helper, the click does nothing.
                if (view_id == target_id) {
                    FilterHelper helper = fragment.helper;
                    if (helper != null) {
                        PageType transPageType = PageType.CONTENT;
                        TransActivity activity = helper.activity;
                        activity.switchPage(transPageType);
                        activity.contentShown = true;
                    }
                } else {
                    view_id = view.getId();
                    target_id = R.id.tips;
                    if (view_id == target_id) {
                        // Counts section items from the end and scrolls to the matching one.
                        ShareMixAdapter adapter = fragment.adapter;
                        int item_count = 0;
                        int ii = adapter.getGroupCount() - 1;
                        while(ii >= 0) {
                            if (fragment.adapter.getGroup(ii) instanceof SectionItem) {
                                ++item_count;
                            }

                            // Example: groups [S, x, S, S] with retryCount 2. The scan starts at
                            // index 3 (count 1), reaches index 2 (count 2) and selects index 2.
                            // When there are fewer sections than retryCount, nothing is selected.
                            if (item_count == fragment.retryCount) {
                                fragment.expandListView.setSelection(ii, -1);
                                break;
                            }
                            --ii;
                        }
                    }
                }
                break;
            }
            case 4:
                if (view.getId() == R.id.session_operate_btn) {
                    ShareViewHolder holder = (ShareViewHolder)target;
                    BaseException item = holder.data;
                    // The holder's data must be a SectionItem; null or any other data ignores the
                    // click.
                    if (item != null && item instanceof SectionItem) {
                        SectionItem rc = (SectionItem)item;
                        // Kind 2 always gives action 8. Otherwise the value ModeUtils.ordinal
                        // returns for the state decides: 1 gives action 2, 2 gives action 3, and
                        // any other value sends nothing.
                        if (rc.kind == 2) {
                            holder.listener.onViewAction(8, holder);
                        } else {
                            switch(ModeUtils.ordinal(rc.getState())) {
                            case 1:
                                holder.listener.onViewAction(2, holder);
                                break;
                            case 2:
                                holder.listener.onViewAction(3, holder);
                            case 3:
                            default:
                                break;
                            }
                        }
                    }
                }
                break;
            case 5: {
                int target_id = view.getId();
                int view_id = R.id.right;
                OperatePanel panel = (OperatePanel)target;
                if (target_id == view_id) {
                    // The right button toggles the menu only when the panel is expandable: a
                    // visible menu (0 is View.VISIBLE) collapses, otherwise it expands.
                    if (panel.expandable) {
                        if (panel.menuView.getVisibility() == 0) {
                            panel.collapse(null);
                        } else {
                            OperatePanel.expand(panel);
                        }
                    }
                } else {
                    target_id = view.getId();
                    view_id = R.id.bg_mask;
                    if (target_id == view_id) {
                        // A tap on the background mask always collapses the panel.
                        panel.collapse(null);
                    } else {
                        target_id = view.getId();
                        view_id = R.id.operate;
                        if (target_id == view_id) {
                            if (panel.hotspot != null) {
                                HotspotManager hotspot = panel.hotspot;
                                TranService service = (TranService)hotspot.service;
                                // With an active session, the panel collapses with callback 0 and
                                // stops. Otherwise, when canOperate is set, it collapses with
                                // callback 1, so at most one callback is passed.
                                if (service.session.active.get()) {
                                    panel.collapse(new SessionCallback(this, 0));
                                    break;
                                }
                            }

                            if (panel.canOperate) {
                                panel.collapse(new SessionCallback(this, 1));
                            }
                        } else {
                            target_id = view.getId();
                            view_id = R.id.share_common_tips;
                            if (target_id == view_id) {
                                ShareTipsFragment temp = new ShareTipsFragment(panel.activity);
                                temp.showDialog(panel.activity.getSupportFragmentManager(), "share_tips");
                            } else {
                                target_id = view.getId();
                                view_id = R.id.back_view;
                                if (target_id == view_id) {
                                    // Key code 4 is KEYCODE_BACK, so the back view acts like the
                                    // hardware back key.
                                    panel.activity.onKeyDown(4, null);
                                }
                            }
                        }
                    }
                }
                break;
            }
            default: {
                // The clicked view's tag must hold the user's holder, whose data gives the target
                // user id.
                ItemViewHolder2 holder = (ItemViewHolder2)view.getTag();
                UserRequest item = holder.data;
                CommandHandler handler_pack = (CommandHandler)target;
                TranService service = (TranService)handler_pack.service;
                MessageRegistry tran_server = service.messageRegistry;
                String user_id = item.userId;
                UserMessages.UserCommandMessage command = new UserMessages.UserCommandMessage("command_vibrate", null);
                command.targetId = user_id;
                // The command carries no payload, only the target id set just above.
                tran_server.connection.sendMessage(command);
                String text = handler_pack.context.getResources().getString(R.string.share_user_titlebar_make_vibrate);
                ToastUtil.showToast(0, text);
            }
        }
    }
}
