/*
 * BasePage whose tryAcquire returns true once and false on every later call, using the inherited
 * dummy flag, which nothing here resets.
 */
package com.gallavik.xdrop;

import android.content.Context;

public final class OneShotProbe extends BasePage {
	public OneShotProbe(Context context) {
		super(context);
	}

	@Override
	public final void onFinish() {
	}

	// succeeds only on the first call
	@Override
	public final boolean tryAcquire() {
        if(dummy) {
            return false;
        }
        dummy = true;
        return true;
	}
	
}
