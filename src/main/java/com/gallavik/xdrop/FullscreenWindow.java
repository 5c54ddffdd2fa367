/*
 * Fullscreen window wrapper that adds light navigation bar toggling to FullscreenBase.
 */
package com.gallavik.xdrop;

import android.view.Window;

public final class FullscreenWindow extends FullscreenBase {

   // Toggles the light navigation bar appearance (system UI flag 16)
   @Override
   public final void setLightNavigationBar(boolean light) {
      // Turning on also clears 134217728 and adds Integer.MIN_VALUE on the window before setting
      // the flag; turning off only unsets it.
      if(light) {
         Window window = this.window;
         window.clearFlags(134217728);
         window.addFlags(Integer.MIN_VALUE);
         this.setSystemUiFlag(16);
      } else {
         this.unsetSystemUiFlag(16);
      }
   }

   public FullscreenWindow(Window window, ConfirmListener listener, int flags) {
      super(window, listener, flags);
   }
}
