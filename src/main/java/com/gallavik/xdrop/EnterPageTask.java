/*
 * Runs one of two page actions on a HistoryMainActivity when onError is called, chosen by type.
 * Type 0 selects the page named by the intent's enter_page extra. Any other type walks the three
 * page keys and loads each page in pageMap that is not yet loaded and can load.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;

import com.gallavik.xdrop.history.HistoryMainActivity;

public final class EnterPageTask extends ErrorCallback {

   public final int type;
   public final HistoryMainActivity activity;


   public EnterPageTask(HistoryMainActivity activity, int type) {
      this.type = type;
      this.activity = activity;
   }

   @Override
   public final void onError(Exception e) {
      HistoryMainActivity activity = this.activity;
      switch(this.type) {
      case 0:
         String enterPage;
         if(activity.getIntent() != null && activity.getIntent().hasExtra("enter_page")) {
            enterPage = activity.getIntent().getStringExtra("enter_page");
         } else {
            // Without the extra, page_device is used; names match pageKeys ignoring case.
            enterPage = "page_device";
         }

         int page = -1;
         if(!TextUtils.isEmpty(enterPage)) {
            for(int i = 0; i < 3; ++i) {
               if(HistoryMainActivity.pageKeys[i].equalsIgnoreCase(enterPage)) {
                  page = i;
                  break;
               }
            }
         }

         // An empty or unmatched name leaves page at -1, which falls back to page 0.
         if(page < 0 || page >= 3) {
            page = 0;
         }

         activity.selectPage(page);
         break;
      default:
         String[] keys = HistoryMainActivity.pageKeys;

         for(int i = 0; i < 3; ++i) {
            String key = keys[i];
            int index = -1;

            // Looks key up again in pageKeys; since key comes from that array, index equals i
            // unless an earlier key matches ignoring case.
            for(int j = 0; j < 3; ++j) {
               if(HistoryMainActivity.pageKeys[j].equalsIgnoreCase(key)) {
                  index = j;
                  break;
               }
            }

            BasePage basePage = (BasePage)activity.pageMap.get(HistoryMainActivity.pageKeys[index]);
            if(basePage != null && !basePage.loaded && basePage.canLoad()) {
               ((BasePage)activity.pageMap.get(HistoryMainActivity.pageKeys[index])).load();
            }
         }
      }

   }
}
