/*
 * Hosts an app manager screen as a two-page ViewPager under sliding tabs: page 0 is an
 * installed-apps view and page 1 a browse view. The containerViews, pageViews and tabInfos lists
 * are filled in step, so entries at one index describe one page. onCreate reads the launch
 * "portal" extra, builds both pages around one shared AppSizeManager and ConfirmListener, and
 * opens the page that portal calls for through selectPage. finish can bring up MainActivity when
 * this screen was opened from a notification on its own, and onDestroy unregisters and empties the
 * size manager.
 */
package com.gallavik.xdrop.content.app.mgr;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.gallavik.xdrop.ActivityRegistry;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.AppItem2;
import com.gallavik.xdrop.AppSizeManager;
import com.gallavik.xdrop.BaseTitleActivity;
import com.gallavik.xdrop.BrowseExpandView;
import com.gallavik.xdrop.ConfirmListener;
import com.gallavik.xdrop.ContainerView;
import com.gallavik.xdrop.InstalledExpandView;
import com.gallavik.xdrop.LocalBroadcastHelper;
import com.gallavik.xdrop.MainActivity;
import com.gallavik.xdrop.MultiReceiver;
import com.gallavik.xdrop.PageChangeListener;
import com.gallavik.xdrop.PageSelectedTask;
import com.gallavik.xdrop.PreferenceEditor;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TabInfo;
import com.gallavik.xdrop.TabItemInfo;
import com.gallavik.xdrop.TabPagerAdapter;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.UiTask;
import com.gallavik.xdrop.content.SlidingTabLayout;
import com.gallavik.xdrop.trans.OuterTransActivity;
import com.gallavik.xdrop.trans.TransActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class AppMainActivity extends BaseTitleActivity {
   public static final int DEFAULT_PAGE;
   /**
    * Launch source from the "portal" extra: "unknown" when the extra is absent, and null when
    * there is no intent.
    */
   public String portal;
   public ViewPager viewPager;
   public AppItem2 appItem;
   public AppSizeManager appSizeManager;
   /**
    * Starts at -1 so selectPage can tell its first call from later ones.
    */
   public int currentIndex;
   public final ArrayList<ContainerView> containerViews;
   public final ArrayList<View> pageViews;
   public final ArrayList<TabInfo> tabInfos;
   public final UiTask uiTask;
   public final ConfirmListener confirmListener;

   static {
      DEFAULT_PAGE = 0;
   }

   public AppMainActivity() {
      this.currentIndex = -1;
      this.containerViews = new ArrayList<>();
      this.pageViews = new ArrayList<>();
      this.tabInfos = new ArrayList<>();
      this.uiTask = new UiTask(1, this);
      this.confirmListener = new ConfirmListener(2, this);
   }

   @Override
   public final void onReturnClick() {
      this.finish();
   }

   @Override
   public final void finish() {
      // Opened from a notification without the main screen behind it: bring the main screen up.
      if ("app_fm_notify".equals(this.portal)) {
         HashSet<String> activities = ActivityRegistry.activityNames;
         // MainActivity is launched only when none of the three main screens is registered and the
         // registry holds at most one activity, so closing this screen leaves the main screen in
         // its place.
         if (!activities.contains(MainActivity.class.getName()) && !activities.contains(TransActivity.class.getName()) && !activities.contains(OuterTransActivity.class.getName())) {
            if (activities.size() <= 1) {
               try {
                  Intent intent = new Intent(this, MainActivity.class);
                  String portal = "fm_apk_notify";
                  if (!TextUtils.isEmpty(portal)) {
                     intent.putExtra("PortalFrom", portal);
                  }

                  // A failed launch is ignored so super.finish still runs.
                  this.startActivity(intent);
               } catch (Exception ignored) {
               }
            }
         }
      }

      super.finish();
   }

   public final void selectPage(int index) {
      // Selecting the current page again does nothing; an index outside 0 and 1 throws from get.
      if (index != this.currentIndex) {
         ContainerView containerView = this.containerViews.get(index);
         containerView.onShow();
         if (containerView instanceof BrowseExpandView) {
            long now = System.currentTimeMillis();
            (new PreferenceEditor(AppContext.context)).putString("KEY_LAST_ENTER_APP_ACTIVITY", Long.toString(now));
         }

         // True only on the first call, since currentIndex starts at -1.
         boolean firstSelection = this.currentIndex < 0;
         this.currentIndex = index;
         this.viewPager.setCurrentItem(index);
         TaskExecutor.execute(new PageSelectedTask(this, firstSelection, 0));
      }

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.app_manager_activity);
      Intent intent = this.getIntent();
      if (intent != null) {
         boolean hasPortal = intent.hasExtra("portal");
         this.portal = hasPortal ? intent.getStringExtra("portal") : "unknown";
      }

      this.appSizeManager = new AppSizeManager(this);
      this.rightTextButton.setVisibility(8);
      this.viewPager = (ViewPager)this.findViewById(R.id.viewpager);
      this.setTitleText(R.string.app_manager_title);
      BrowseExpandView browseExpandView = new BrowseExpandView(this, this.appSizeManager);
      browseExpandView.expandState = this.confirmListener;
      InstalledExpandView installedExpandView = new InstalledExpandView(this, this.appSizeManager);
      installedExpandView.confirmListener = this.confirmListener;
      // The installed view is added first, so it is page 0 and the browse view is page 1.
      this.containerViews.add(installedExpandView);
      this.pageViews.add(installedExpandView.contentView);
      this.tabInfos.add(new TabItemInfo(1));
      this.containerViews.add(browseExpandView);
      this.pageViews.add(browseExpandView.contentView);
      this.tabInfos.add(new TabItemInfo(0));
      // Clearing first leaves exactly one page-change listener.
      this.viewPager.clearOnPageChangeListeners();
      this.viewPager.addOnPageChangeListener(new PageChangeListener(0, this));
      // The limit equals the page count, so both pages stay built while switching between them.
      this.viewPager.setOffscreenPageLimit(this.containerViews.size());
      this.viewPager.setAdapter(new TabPagerAdapter(this.pageViews, this.tabInfos));
      ((SlidingTabLayout)this.findViewById(R.id.titlebar)).setViewPager(this.viewPager);
      // The notification, exit and APK-analysis portals open the browse page at index 1; every
      // other portal, including "unknown" and null, opens page 0.
      if (!"app_fm_notify".equals(this.portal) && !"app_fm_exit_app".equals(this.portal) && !"app_fm_analyze_apk".equals(this.portal)) {
         this.selectPage(0);
      } else {
         this.selectPage(1);
      }

   }

   @Override
   public final void onDestroy() {
      AppSizeManager sizeManager = this.appSizeManager;
      // The receiver is unregistered through its target's context before the manager's context is
      // cleared below.
      MultiReceiver receiver = sizeManager.packageChangeReceiver;
      if (receiver != null) {
         LocalBroadcastHelper.getInstance(((AppSizeManager) receiver.target).context).unregisterReceiver(receiver);
         sizeManager.packageChangeReceiver = null;
      }

      // Empties queued size requests and callbacks and drops the loaders, groups and context, then
      // the activity's own reference to the manager.
      sizeManager.pendingSizeRequests.clear();
      sizeManager.sizeCallbacks.clear();
      sizeManager.userAppsLoader = null;
      sizeManager.systemAppsLoader = null;
      sizeManager.userAppGroup = null;
      sizeManager.systemAppGroup = null;
      sizeManager.context = null;
      this.appSizeManager = null;
      super.onDestroy();
   }
}
