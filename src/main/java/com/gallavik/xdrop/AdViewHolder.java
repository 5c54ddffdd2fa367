/*
 * Holds a banner ad row in a transfer result list. The kind code picks the sender or receiver
 * layout, and the ad slot is filled once, when the holder is built.
 */
package com.gallavik.xdrop;

import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.gallavik.xdrop.ad.AdFrameLayout;

/**
 * 列表ad holder
 */

public final class AdViewHolder extends BaseViewHolder {

    public AdViewHolder(ViewGroup parent, int kind) {
    	
    	// kind 3 is the sender side, every other kind the receiver side
    	super(parent, kind == 3 
                        ? R.layout.trans_result_sender_ad_holder_layout
                        : R.layout.trans_result_receive_ad_holder_layout);

        final AdFrameLayout adContainer = (AdFrameLayout) itemView.findViewById(R.id.ad_container);
        // The banner is requested only if the slot exists, has no children yet and the host
        // activity is still alive, so a filled slot is not filled twice.
        if (adContainer != null && adContainer.getChildCount() <= 0
                && !AppUtils.isActivityGone(itemView.getContext())) {
            AdManager.showBanner(adContainer, ISBannerSize.BANNER);
        }
    }

    /**
     * Builds from an explicit layout and never requests a banner; the variant argument is not
     * read.
     */
    public AdViewHolder(ViewGroup parent, int layoutId, int variant) {
    	
        super(parent, layoutId);
    }
}
