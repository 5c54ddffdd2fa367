/*
 * Holder for home-feed rows and for the footers of the transfer result dialogs. The view-type
 * constructor inflates a feature, footer or action bar layout and keeps the found view in content;
 * the dialog constructors keep the dialog there and set up a share button and a styled
 * description. The share buttons send clicks through ClickRouter with codes 8 and 9, separate from
 * the code 0 used for the item view by the base class.
 */
package com.gallavik.xdrop;

import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavik.xdrop.main.MainActionView;
import com.gallavik.xdrop.main.MainFeatureView;
import com.gallavik.xdrop.main.MainFooterView;
import com.gallavik.xdrop.trans.result.TransResultReceiverDialog;
import com.gallavik.xdrop.trans.result.TransResultSenderDialog;

public final class HomeViewHolder extends BaseViewHolder {

  public final Object content;

  public HomeViewHolder(ViewGroup parent, final int viewType) {
    // Type 1 gives the feature layout, 2 the footer, and any other value the action bar.
    super(parent, viewType == 1 ? R.layout.feed_feature_view : viewType == 2 ? R.layout.feed_footer_view
        : R.layout.main_actionbar_view);
    switch (viewType) {
      case 1:
        content = (MainFeatureView) itemView.findViewById(R.id.feature_view);
        break;
      case 2:
        MainFooterView footer = (MainFooterView) itemView.findViewById(R.id.footer_view);
        // The footer starts showing its loading state with a 3000 ms argument as soon as it is
        // bound.
        footer.showLoading(3000L);
        content = footer;
        break;
      default:
        content = (MainActionView) itemView.findViewById(R.id.actionbar_view);
        break;
    }
  }

  public HomeViewHolder(TransResultReceiverDialog dlg, ViewGroup parent) {
    super(parent, R.layout.trans_result_receive_footer_holder_layout);
    content = dlg;
    // Code 8 marks the receiver footer's share button.
    itemView.findViewById(R.id.share_button).setOnClickListener(new ClickRouter(8, this));
    TextView pmdesTv = (TextView) itemView.findViewById(R.id.pm_desc);
    // The description is filled with the device display name and the formatted completed size,
    // both colored #1777F3, and set as HTML.
    AppUtils.setHtmlTextSafe(pmdesTv, dlg.activity.getResources().getString(
        R.string.pm_desc, AppConfig.colorize(
            "#1777F3", DeviceInfo.getDisplayName()),
        AppConfig.colorize("#1777F3", FileSizeUtils.formatSize(dlg.state.completedSize))));
  }

  public HomeViewHolder(TransResultSenderDialog dlg, ViewGroup parent) {
    super(parent, R.layout.trans_result_sender_footer_holder_layout);
    content = dlg;
    // Code 9 marks the sender footer's share button, otherwise matching the receiver constructor.
    itemView.findViewById(R.id.share_button).setOnClickListener(new ClickRouter(9, this));

    TextView pmdesTv = (TextView) itemView.findViewById(R.id.pm_desc);
    AppUtils.setHtmlTextSafe(pmdesTv, dlg.activity.getResources().getString(
        R.string.pm_desc, AppConfig.colorize(
            "#1777F3", DeviceInfo.getDisplayName()),
        AppConfig.colorize("#1777F3", FileSizeUtils.formatSize(dlg.state.completedSize))));
  }
}
