/*
 * Handles a session becoming ready for the transfer activity: kind 0 passes the debug flag to a
 * showing hotspot share page, and any other kind moves from the SESSION page to FOUND. Both read
 * host.payload as an OperatePanel and do nothing when its hotspotManager is null.
 */
package com.gallavik.xdrop;

import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.TransActivity;

public final class SessionCallback implements Callback2 {
  public final int kind;
  public final SwitchClickListener host;

  public SessionCallback(SwitchClickListener showSettingDialog, int kind) {
    this.kind = kind;
    this.host = showSettingDialog;
  }

  @Override
  public final void onSessionReady() {
    switch (this.kind) {
      case 0:
        HotspotManager hotspotManager = ((OperatePanel) this.host.payload).hotspotManager;
        if (hotspotManager != null) {
          DialogScreen current = ((TransActivity) hotspotManager.activity).foundFragment.presenter;
          // Only a HotspotSharePage presenter is updated; any other current presenter is left
          // alone.
          if (current instanceof HotspotSharePage) {
            HotspotSharePage requestPresenter = (HotspotSharePage) current;
            requestPresenter.handleHotspotResult(((TranService) requestPresenter.presenter).isDebugEnabled());
          }
        }
        return;
      default:
        HotspotManager hotspotManager2 = ((OperatePanel) this.host.payload).hotspotManager;
        if (hotspotManager2 != null) {
          TransActivity transActivity2 = (TransActivity) hotspotManager2.activity;
          // Off the SESSION page nothing changes, so repeated calls switch once.
          if (transActivity2.currentPage == PageType.SESSION) {
            transActivity2.switchPage(PageType.FOUND);
            transActivity2.sessionOpen = true;
          }
        }
        return;
    }
  }
}
