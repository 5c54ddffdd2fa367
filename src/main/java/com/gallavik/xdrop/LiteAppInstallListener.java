/*
 * Click handler that opens the "com.share.transfer.file.lite" package through
 * StoreLauncher.openInMarket, using the application context.
 */
package com.gallavik.xdrop;

import android.view.View;

public final class LiteAppInstallListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        StoreLauncher.openInMarket(AppContext.context, "com.share.transfer.file.lite", "", "", true);
    }
}
