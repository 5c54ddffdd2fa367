/*
 * Shows a long toast whose message depends on the error code given at construction.
 */
package com.gallavik.xdrop;

import android.widget.Toast;

public final class ErrorToastCallback extends ErrorCallback {
	public final int errorType;

	public ErrorToastCallback(int errorType) {
		this.errorType = errorType;
	}

	@Override
	public final void onFailure(Exception exception) {
		// Code 0 shows the app-run-failed text and codes 1 to 6 all show the same unsupported-file
		// text. Any other value, negative ones included, falls to the default and shows the
		// missing-media text.
		switch (errorType) {
			case 0: {
				ToastUtil.show(R.string.content_app_run_failed, Toast.LENGTH_LONG);
				break;
			}
			case 1: {
				ToastUtil.show(R.string.content_file_open_not_support, Toast.LENGTH_LONG);
				break;
			}
			case 2: {
				ToastUtil.show(R.string.content_file_open_not_support, Toast.LENGTH_LONG);
				break;
			}
			case 3: {
				ToastUtil.show(R.string.content_file_open_not_support, Toast.LENGTH_LONG);
				break;
			}
			case 4: {
				ToastUtil.show(R.string.content_file_open_not_support, Toast.LENGTH_LONG);
				break;
			}
			case 5: {
				ToastUtil.show(R.string.content_file_open_not_support, Toast.LENGTH_LONG);
				break;
			}
			case 6: {
				ToastUtil.show(R.string.content_file_open_not_support, Toast.LENGTH_LONG);
				break;
			}
			default: {
				ToastUtil.show(R.string.content_media_not_exist, Toast.LENGTH_LONG);
				break;
			}
		}
	}

}
