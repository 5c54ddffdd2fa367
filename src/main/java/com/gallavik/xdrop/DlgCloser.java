package com.gallavik.xdrop;

import com.gallavik.xdrop.trans.dlg.BaseDlg;

/** Set on a dialog when its host shows it: the host (manager) and the dialog, to close it again. */
public final class DlgCloser implements DlgListener {
    public final LocalBroadcastHelper manager;
    public final BaseDlg dlg;

    public DlgCloser(LocalBroadcastHelper manager, BaseDlg dlg) {
        this.manager = manager;
        this.dlg = dlg;
    }

    @Override
    public void close() {
        DlgManager.dismiss(manager, dlg);
    }
}
