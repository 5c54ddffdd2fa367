/*
 * Shows a confirm dialog for a peer's request with the peer's preset avatar, name, message and two
 * buttons. onCreate copies the texts and icon from the fragment arguments under the keys icon,
 * name, content, btn1 and btn2, and onCreateView puts them into the views. The buttons report
 * index 0 and 1 through DialogClickListener, and cancelling goes to onDialogCancel.
 */
package com.gallavik.xdrop.trans.session.peerdata;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.DialogClickListener;
import com.gallavik.xdrop.AvatarUtils;

public class PeerDataRequestDialogFragment extends BaseDialogFragment {

    public int iconRes;
    public String userName;
    public String contentText;
    public String okText;
    public String cancelText;

    public PeerDataRequestDialogFragment(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.widget_peer_data_request_dialog_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        var args = getArguments();
        // Without arguments the fields keep their defaults: iconRes 0 and null strings.
        if (args == null) return;

        iconRes = args.getInt("icon");
        userName = args.getString("name");
        contentText = args.getString("content");
        okText = args.getString("btn1");
        cancelText = args.getString("btn2");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var view = super.onCreateView(inflater, container, savedInstanceState);
        var iconView = (ImageView) view.findViewById(R.id.user_icon);
        var userNameView = (TextView) view.findViewById(R.id.user_name);
        var contentView = (TextView) view.findViewById(R.id.user_content);

        userNameView.setText(userName);
        var bmp = AvatarUtils.loadPresetIcon(activity, iconRes);
        // Both catches fall back to no image, so a failed or oversized avatar still lets the
        // dialog open.
        try {
            iconView.setImageDrawable(bmp);

        } catch (OutOfMemoryError e) {
            iconView.setImageDrawable(null);

        } catch (Throwable e) {
            iconView.setImageDrawable(null);
        }

        contentView.setText(contentText);

        var btn1 = (TextView) view.findViewById(R.id.quit_ok);
        var btn2 = (TextView) view.findViewById(R.id.quit_cancel);
        // A null label keeps the text from the layout.
        if (okText != null) btn1.setText(okText);
        if (cancelText != null) btn2.setText(cancelText);

        btn1.setOnClickListener(new DialogClickListener(this, 0));
        btn2.setOnClickListener(new DialogClickListener(this, 1));
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onDialogCancel();
    }
}
