/*
 * Abstract base for progress bars built on FrameLayout: each constructor calls initViews right
 * after super, so subclasses inflate and bind their children there and then receive values through
 * setProgress. Subclass field initialisers have not run yet while initViews executes.
 */
package com.gallavik.player.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseProgressControlBar
  extends FrameLayout
{
  public BaseProgressControlBar(Context paramContext)
  {
    super(paramContext);
    initViews(paramContext);
  }
  
  public BaseProgressControlBar(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initViews(paramContext);
  }
  
  public BaseProgressControlBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    initViews(paramContext);
  }
  
  public abstract void initViews(Context paramContext);
  
  public abstract void setProgress(int paramInt);
}
