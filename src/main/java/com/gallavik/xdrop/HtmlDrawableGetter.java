/*
 * Supplies images for Html text in the two remove-ad dialogs: each img source is parsed as a
 * drawable resource id and sized to a square of R.dimen.common_20 pixels. Mode 0 casts the
 * fragment to RemoveAdRateDialogFragment, and any other mode casts it to
 * RemoveAdTipDialogFragment.
 */
package com.gallavik.xdrop;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

import com.gallavik.xdrop.ad.RemoveAdRateDialogFragment;
import com.gallavik.xdrop.ad.RemoveAdTipDialogFragment;
import com.gallavik.xdrop.base.BaseDialogFragment;

public final class HtmlDrawableGetter
 implements Html.ImageGetter {

 public final BaseDialogFragment fragment;
 public final int mode;

 public HtmlDrawableGetter(BaseDialogFragment fragment, int mode) {
  this.mode = mode;
  this.fragment = fragment;
 }

 @Override
 public final Drawable getDrawable(String source) {
  switch (mode) {
    case 0:
     // RemoveAdRateDialogFragment.
     
     RemoveAdRateDialogFragment rarf = (RemoveAdRateDialogFragment) fragment;
     Drawable drawable = null;
     // A source that is not an integer, such as "icon", or a missing resource is swallowed here
     // and yields null; an empty source skips the lookup and also yields null.
     try {
      if (!TextUtils.isEmpty(source)) {
       // The source is a drawable resource id
       drawable = rarf.getResources().getDrawable(Integer.parseInt(source));
       int processBar = AppContext.instance.getResources().getDimensionPixelSize(R.dimen.common_20);
       drawable.setBounds(0, 0, processBar, processBar);
      }
     } catch (Exception ignored) {
     }
     return drawable;
    default:
     //RemoveAdTipDialogFragment.
     
     RemoveAdTipDialogFragment ratf = (RemoveAdTipDialogFragment) fragment;
     Drawable drawable1 = null;
     try {
      if (!TextUtils.isEmpty(source)) {
       // The source is a drawable resource id
       drawable1 = ratf.getResources().getDrawable(Integer.parseInt(source));
       int processBar = AppContext.instance.getResources().getDimensionPixelSize(R.dimen.common_20);
       drawable1.setBounds(0,0, processBar, processBar);
      }
     } catch (Exception ignored) {
     }
     return drawable1;
  }
 }
}
