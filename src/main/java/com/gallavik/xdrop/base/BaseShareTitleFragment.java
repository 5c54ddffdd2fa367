/*
 * Title fragment that registers a ShareDataCallback with NotificationController once its view
 * exists. In onDestroy it unregisters the callback and clears shareHelper. Subclasses supply
 * loadShareData.
 */
package com.gallavik.xdrop.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallavik.xdrop.NotificationController;
import com.gallavik.xdrop.ShareDataCallback;
import com.gallavik.xdrop.TransportService;

public abstract class BaseShareTitleFragment extends BaseTitleFragment {

	public static final int DEFAULT_STATE = 0;
	public TransportService shareHelper;

	public BaseShareTitleFragment() {
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Register and unregister both use the host's application context, so callbacks set in
		// onAttach must still be present when onDestroy runs.
		NotificationController.register(callbacks.getApplicationContext(), new ShareDataCallback(2, this));
	}

	@Override
    public final void onDestroy() {
        this.shareHelper = null;
        NotificationController.unregister(this.callbacks.getApplicationContext());
        super.onDestroy();
    }

	public abstract void loadShareData();

}
