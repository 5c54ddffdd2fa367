/*
 * Binds one row of the share screen in one of two layouts, chosen by type in the constructor. Type
 * 1 uses the session header view and binds a SectionItem: an optional date splitter, the peer
 * avatar, a colored sender and receiver line, and the file count, size and an action icon. Other
 * types use the peer request view. Type 0 binds a ShareUserModel and shows its peer name, a
 * message and a capsule button whose look follows the share state. Several fields change type and
 * meaning with the layout. update rebinds only the parts the event names, and only when the
 * observable is the bound item.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.widget.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Observable;

public final class ShareViewHolder extends ExpandChild {
    /**
     * For type 1, the splitter date text, found only after the stub inflates. For other layouts,
     * the peer name text.
     */
    public TextView dateView;
    /**
     * For type 1, the inflated date splitter view, null until first needed. For other layouts, the
     * peer name shown in dateView, starting empty.
     */
    public Object extra;
    public final ImageView icon;
    public final TextView messageView;
    /**
     * For type 1, the ViewStub holding the date splitter. For other layouts, the
     * CircularProgressBar shown in share state 2.
     */
    public final View progressView;
    public final TextView entryView;
    public final int type;
    /**
     * For type 1, the user avatar ImageView. For other layouts, a ClickDispatcher that bind
     * attaches to entryView.
     */
    public final Object target;

    public ShareViewHolder(Context context, View view, int i) {
        super(context, view);
        this.type = i;
        switch (i) {
            // This layout leaves extra null, which bind reads as the splitter stub not yet
            // inflated.
            case 1:
                View findViewById = view.findViewById(R.id.trans_header_view);
                this.contentView = findViewById;
                this.progressView = (ViewStub) findViewById.findViewById(R.id.splitter_date_view_stub);
                this.target = (ImageView) this.contentView.findViewById(R.id.user_icon);
                this.messageView = (TextView) this.contentView.findViewById(R.id.session_user_info);
                this.entryView = (TextView) this.contentView.findViewById(R.id.session_total_info);
                this.icon = (ImageView) this.contentView.findViewById(R.id.session_operate_btn);
                this.icon.setOnClickListener(new SwitchClickListener(4, this));
                return;
            default:
                this.extra = "";
                this.target = new ClickDispatcher(16, this);
                View findViewById2 = view.findViewById(R.id.request_peer_data_view);
                this.contentView = findViewById2;
                this.icon = (ImageView) findViewById2.findViewById(R.id.shareinfo_icon);
                this.dateView = (TextView) this.contentView.findViewById(R.id.shareinfo_description);
                this.messageView = (TextView) this.contentView.findViewById(R.id.shareinfo_message);
                this.entryView = (TextView) this.contentView.findViewById(R.id.shareinfo_entry);
                this.progressView = (CircularProgressBar) this.contentView.findViewById(R.id.shareinfo_progress);
                return;
        }
    }

    /**
     * Received items load the peer's cached avatar and fall back to the local avatar if that
     * throws. Sent items always show the local avatar. The local peer's name gets one color for
     * sends and another for receives. Plain sessions put the sender's name first, joined by the
     * send-to string, while peerdata sessions fill a template with both names. An unregistered
     * peer shows the unknown-user string, and the whole line is parsed as HTML.
     */
    public void bindUserInfo(SectionItem sectionItem) {
        TransferDirection transferDirection = sectionItem.direction;
        TransferDirection transferDirection2 = TransferDirection.RECEIVE;
        ImageView imageView = (ImageView) this.target;
        Context context = imageView.getContext();
        ContentSession contentSession = sectionItem.session;
        if (transferDirection == transferDirection2) {
            try {
                AvatarImageLoader.loadAvatarOrDefault(context, CacheHolder.getInstance().getAvatar(contentSession.peerId), imageView);
            } catch (Exception e) {
                AvatarImageLoader.loadLocalAvatar(context, imageView);
            }
        } else {
            AvatarImageLoader.loadLocalAvatar(context, imageView);
        }
        TextView textView = this.messageView;
        String str = contentSession.peerId;
        String str2 = contentSession.sessionType;
        PeerInfo2 peer = PeerRegistry.findPeer(str);
        Context context2 = this.context;
        String str3 = peer != null ? peer.name : context2.getString(R.string.share_session_unknown_user);
        textView.setText(Html.fromHtml(sectionItem.direction == TransferDirection.SEND
                ? TextUtils.equals(str2, "peerdata")
                ? context2.getString(R.string.share_session_user_peer_data_send, str3, AppConfig.colorText("#1777F3", PeerRegistry.localPeer.name))
                : AppConfig.colorText("#1777F3", PeerRegistry.localPeer.name) + " " + context2.getString(R.string.share_session_user_send_to) + " " + str3
                : TextUtils.equals(str2, "peerdata")
                ? context2.getString(R.string.share_session_user_peer_data_send, AppConfig.colorText("#07D381", PeerRegistry.localPeer.name), str3)
                : str3 + " " + context2.getString(R.string.share_session_user_send_to) + " " + AppConfig.colorText("#07D381", PeerRegistry.localPeer.name)));
    }

    /**
     * The item goes into data first, so refreshButton and update can compare and read it.
     */
    @Override // com.gallavik.xdrop.ExpandChild
    public final void bind(BaseException baseException) {
        switch (this.type) {
            case 0:
                this.data = baseException;
                ShareUserModel shareUserModel = (ShareUserModel) baseException;
                PeerInfo2 peer = PeerRegistry.findPeer(shareUserModel.shareUserId);
                // A missing peer clears both the text and extra, so the previous item's name does
                // not remain.
                if (peer != null) {
                    this.dateView.setText(peer.name);
                    this.extra = peer.name;
                } else {
                    this.dateView.setText("");
                    this.extra = "";
                }
                this.entryView.setTag(shareUserModel);
                this.entryView.setOnClickListener((ClickDispatcher) this.target);
                refreshButton();
                return;
            default:
                this.data = baseException;
                SectionItem sectionItem = (SectionItem) baseException;
                // The splitter is shown only when the item asks for it and has a non-zero time.
                // The stub inflates on first use and extra then keeps the inflated view, so later
                // binds only toggle its visibility, 0 for shown and 8 for gone.
                if (sectionItem.showDate) {
                    long time = sectionItem.getTime();
                    if (time != 0) {
                        if (this.extra == null) {
                            ViewStub viewStub = (ViewStub) this.progressView;
                            this.extra = viewStub.inflate();
                            this.dateView = (TextView) ((View) this.extra).findViewById(R.id.splitter_date);
                        }
                        this.dateView.setText(AppUtils.formatRelativeDate(this.context, time));
                        ((View) this.extra).setVisibility(0);
                    } else if (this.extra != null) {
                        ((View) this.extra).setVisibility(8);
                    }
                } else if (this.extra != null) {
                    ((View) this.extra).setVisibility(8);
                }
                bindUserInfo(sectionItem);
                bindTotalInfo(sectionItem);
                return;
        }
    }

    /**
     * Shows the file count and formatted size, then picks the action icon. Status 2 shows the more
     * icon. Otherwise a state index of 1 shows retry, 2 shows cancel, and any other value hides
     * the icon. Example: a state index of 3 sets visibility 8, so the cancel drawable picked
     * alongside is never applied, because the image is set only while visible.
     */
    public void bindTotalInfo(SectionItem sectionItem) {
        int i;
        int visibility;
        ImageView imageView = this.icon;
        int count = sectionItem.getFileCount(null);
        long j = sectionItem.totalSize;
        Context context = this.context;
        this.entryView.setText(context.getResources().getQuantityString(R.plurals.share_session_trans_detail, count, Integer.valueOf(count), FileSizeUtils.formatSize(j)));
        if (sectionItem.status == 2) {
            imageView.setVisibility(0);
            i = R.drawable.share_session_header_operate_more;
        } else {
            int stateIndex = ModeUtils.toIndex(sectionItem.getState());
            if (stateIndex != 1) {
                visibility = stateIndex != 2 ? 8 : 0;
                i = R.drawable.share_session_header_operate_cancel;
            } else {
                visibility = 0;
                i = R.drawable.share_session_header_operate_retry;
            }
            imageView.setVisibility(visibility);
        }
        if (imageView.getVisibility() == 0) {
            AppUtils.setImageResourceSafe(imageView, i);
        }
    }

    /**
     * Rebuilds the request row from the bound ShareUserModel. The content type picks the message
     * template, with the allUsers count, plus the icon and the stroke colors; any type other than
     * app or music falls to the movie message, text color and filled background. The share state
     * then shapes the action. State 4 shows a filled preview button and accent-colored text. State
     * 2 hides the button behind the progress bar. States 1 and 3 set the request button text. Any
     * other state keeps the current button text.
     */
    public void refreshButton() {
        TextView textView = this.messageView;
        View view = this.progressView;
        TextView textView2 = this.entryView;
        ShareUserModel shareUserModel = (ShareUserModel) this.data;
        ContentType contentType = shareUserModel.shareType;
        ContentType appType = ContentType.APP;
        int infoRes = contentType == appType ? R.string.share_session_request_app_information
                : contentType == ContentType.MUSIC ? R.string.share_session_request_music_information
                : R.string.share_session_request_movie_information;
        Object[] objArr = {shareUserModel.allUsers.size()};
        Context context = this.context;
        String string = context.getString(infoRes, objArr);
        int buttonTextRes = R.string.share_session_request_btn;
        int iconRes;
        int backgroundRes;
        if (contentType == appType) {
            ArrayList arrayList = shareUserModel.firstUserList;
            // A non-empty firstUserList switches to the update message, button and icon. Otherwise
            // secondUserList's size replaces the allUsers count, and when that list is also empty
            // no icon is set.
            if (arrayList.size() != 0) {
                // extra holds the peer name only if bind found the peer. Otherwise it is the
                // empty string.
                string = context.getString(R.string.share_session_request_app_update_msg, (String) this.extra,
                        String.valueOf(arrayList.size()));
                buttonTextRes = R.string.share_session_request_app_btn_update;
                iconRes = R.drawable.share_session_peers_app_update;
            } else {
                ArrayList arrayList2 = shareUserModel.secondUserList;
                if (arrayList2.size() != 0) {
                    string = context.getString(R.string.share_session_request_app_information, Integer.valueOf(arrayList2.size()));
                    iconRes = R.drawable.share_session_peers_app_icon;
                } else {
                    iconRes = 0;
                }
            }
            backgroundRes = R.drawable.common_capsule_button_stroke_app_green;
        } else if (contentType == ContentType.MUSIC) {
            iconRes = R.drawable.share_session_peers_music_icon;
            backgroundRes = R.drawable.common_capsule_button_stroke_music_red;
        } else if (contentType == ContentType.MOVIE) {
            iconRes = R.drawable.share_session_peers_movie_icon;
            backgroundRes = R.drawable.common_capsule_button_stroke_video_purple;
        } else {
            iconRes = 0;
            backgroundRes = 0;
        }
        AppUtils.setImageResourceSafe(this.icon, iconRes);
        textView.setText(string);
        ((CircularProgressBar) view).setVisibility(8);
        textView2.setVisibility(0);
        int textColorRes = contentType == appType ? R.color.common_capsule_button_stroke_app_green_text_color
                : contentType == ContentType.MUSIC ? R.color.common_capsule_button_stroke_music_red_text_color
                : R.color.common_capsule_button_stroke_movie_purple_text_color;
        int state = shareUserModel.shareState;
        // Fallback color for types other than app and music. It colors the message and name in
        // state 4 and the progress bar in state 2.
        int accentColor = -5733900;
        int messageColor;
        int barColor;
        if (state == 4) {
            textColorRes = R.color.common_text_color_white;
            if (contentType == appType) {
                accentColor = -12788092;
            } else if (contentType == ContentType.MUSIC) {
                accentColor = -1223281;
            }
            textView2.setText(R.string.common_operate_preview);
            backgroundRes = contentType == appType
                    ? R.drawable.share_session_capsule_button_filled_app_green
                    : contentType == ContentType.MUSIC ? R.drawable.share_session_capsule_button_filled_music_red
                    : R.drawable.share_session_capsule_button_filled_video_purple;
            messageColor = accentColor;
            barColor = -15184456;
        } else {
            messageColor = -9079435;
            if (state == 2) {
                textView2.setVisibility(8);
                ((CircularProgressBar) view).setVisibility(0);
                if (contentType == appType) {
                    accentColor = -12788092;
                } else if (contentType == ContentType.MUSIC) {
                    accentColor = -1223281;
                }
                // The type's color moves to the progress bar, and dateView gets the ordinary
                // color.
                barColor = accentColor;
                accentColor = -15132391;
            } else {
                if (state == 3) {
                    textView2.setText(buttonTextRes);
                } else if (state == 1) {
                    textView2.setText(buttonTextRes);
                }
                accentColor = -15132391;
                barColor = -15184456;
            }
        }
        ((CircularProgressBar) view).setBarColor(barColor);
        textView.setTextColor(messageColor);
        this.dateView.setTextColor(accentColor);
        textView2.setTextColor(context.getResources().getColor(textColorRes));
        AppUtils.setBackgroundSafe(textView2, backgroundRes);
    }

    /**
     * Acts only when the observable is the item in data. Type 0 refreshes the whole button. The
     * other layout reads the event's ordinal: 2 rebinds user info and totals, 1 rebinds only the
     * totals, and any other value changes nothing.
     */
    @Override
    public final void update(Observable observable, Object obj) {
        switch (this.type) {
            case 0:
                if (observable == this.data) {
                    refreshButton();
                    return;
                }
                return;
            default:
                SectionItem sectionItem = (SectionItem) observable;
                CompleteEvent completeEvent = (CompleteEvent) obj;
                if (sectionItem != this.data) {
                    return;
                }
                int ordinal = completeEvent.ordinal();
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        return;
                    }
                    bindUserInfo(sectionItem);
                }
                bindTotalInfo(sectionItem);
                return;
        }
    }
}
