/*
 * Shows app items in two tabs of expandable lists, appItems on tab 0 and apkItems on tab 1, with
 * an info panel for an empty list and a progress view while loading. Construction only inflates a
 * stub. startLoad expands it once, builds both lists and adapters and shows tab 0, so it must run
 * before loadContent, selectTab or onEvent, which dereference what it creates. loadContent
 * registers a receiver for package and media broadcasts, hands the category adapter to both list
 * adapters and queues the first load, while prepareLoad unregisters so the next loadContent starts
 * over. Tab 1's load is queued only the first time that tab opens, and the popup menu's two
 * entries switch tabs through onEvent.
 */
package com.gallavik.xdrop.content.app;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.AppComparator;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.AppExpandAdapter;
import com.gallavik.xdrop.AppGroup;
import com.gallavik.xdrop.AppItem2;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.EventListener;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.LoadAppsTask;
import com.gallavik.xdrop.LoadCallback;
import com.gallavik.xdrop.LoadTask;
import com.gallavik.xdrop.LocalBroadcastHelper;
import com.gallavik.xdrop.MenuHelper;
import com.gallavik.xdrop.MenuItem;
import com.gallavik.xdrop.MultiReceiver;
import com.gallavik.xdrop.PackageType;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TabInfo;
import com.gallavik.xdrop.TabItemInfo;
import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.List;

public class AppView extends BaseLoadView implements EventListener {
   public static final PackageType[]   PACKAGE_TYPES;
   /**
    * Items chosen before the lists load; movePreSelectedToTop matches them by key and casts each
    * one to AppItem2, so any other element type throws.
    */
   public List<?>                      preSelectedItems;
   /**
    * Set the first time tab 1 is shown, so its LoadAppsTask is queued only once.
    */
   public boolean                      apkLoadRequested;
   /**
    * Guards against double registration: loadContent does nothing while this is true.
    */
   public boolean                      receiverRegistered;
   public int                          emptyRes;
   public View                         progressView;
   public LinearLayout                 infoView;
   public TextView                     infoText;
   public AppListAdapter               categoryAdapter;
   public AppGroup                     installedAppsGroup;
   public AppGroup                     systemAppsGroup;
   public List<AppItem2>               appItems;
   public List<AppItem2>               apkItems;
   public PinnedExpandView             appListView;
   public PinnedExpandView             apkListView;
   public AppExpandAdapter             appAdapter;
   public AppExpandAdapter             apkAdapter;
   /**
    * 0 for the first tab and 1 for the second; setInfoView uses it to choose the empty-list
    * message.
    */
   public int                          currentTab = 0;
   public final MultiReceiver receiver = new MultiReceiver(1, this);
   public Boolean                      appsLoading;
   /**
    * The chained assignment sets both flags to TRUE, so each tab shows its progress view rather
    * than the empty message until its flag is changed.
    */
   public Boolean                      apksLoading = appsLoading = Boolean.TRUE;
   public final AppComparator          comparator = new AppComparator(2, this);
   public final Context                context;

   static {
      PACKAGE_TYPES = new PackageType[]{PackageType.INSTALLED_APP, PackageType.SYSTEM_APP, PackageType.UNINSTALLED_APK};
   }

   public AppView(Context context) {
      super(context);
      this.context = context;
      inflate(context, R.layout.content_app_view_stub, this);
   }

   private List<MenuItem> getMenuItemList() {
      ArrayList<MenuItem> result = new ArrayList<>();
      // Ids 0 and 1 match the tab indexes, since onEvent passes the id straight to selectTab.
      result.add(new MenuItem(0, AppContext.context.getString(R.string.app_manager_apk_group_installed)));
      result.add(new MenuItem(1, AppContext.context.getString(R.string.app_manager_apk_group_not_installed)));
      return result;
   }

   private void setInfoView(List<AppItem2> list, boolean loading) {
      // 8 is View.GONE and 0 is View.VISIBLE.
      int visibility = 8;
      if (!loading && list.isEmpty()) {
         this.infoView.setVisibility(0);
         int textResId;
         // Tab 0 always gets the no-apps text; tab 1 gets the storage-unavailable text when
         // external storage is not mounted, so an empty tab 1 with storage unmounted shows the
         // sdcard message.
         if (this.currentTab == 0 || AppUtils.isExternalStorageMounted()) {
            textResId = R.string.common_content_no_local_app_info;
         } else {
            textResId = R.string.common_content_sdcard_unavailable;
         }

         this.infoText.setText(textResId);
      } else {
         this.infoView.setVisibility(8);
      }

      this.progressView.setVisibility(loading ? 0 : visibility);
   }

   // Moves the loaded items matching the pre-selected ones to the front of the list and marks them selected.
   public static ArrayList movePreSelectedToTop(AppView view, ArrayList list) {
      // Returns an empty list and leaves the given list untouched when nothing was pre-selected.
      ArrayList selected = new ArrayList<>();
      if (view.preSelectedItems != null) {
         // Looping over the pre-selected items keeps their order in the result, and the inner
         // break takes only the first loaded item with each key: for a list [A, B, C] and
         // pre-selected [C, A], selected becomes [C, A] and the list becomes [C, A, B].
         for (int i = 0; i < view.preSelectedItems.size(); i++) {
            for (FileItem fileItem : (ArrayList<FileItem>) list) {
               AppItem2 preSelected = (AppItem2) view.preSelectedItems.get(i);
               AppItem2 item = (AppItem2) fileItem;
               if (preSelected.key.equals(item.key)) {
                  selected.add(item);
                  view.selectHelper.setSelected(item, true);
                  break;
               }
            }
         }

         if (!selected.isEmpty()) {
            list.removeAll(selected);
            list.addAll(0, selected);
         }
      }

      return selected;
   }

   public final void selectTab(int index) {
      this.currentTab = index;
      // Indexes other than 0 and 1 only update currentTab and leave the views as they are.
      if (index != 0) {
         if (index == 1) {
            this.appListView.setVisibility(8);
            this.apkListView.setVisibility(0);
            this.setExpandList(this.apkListView, this.apkAdapter, 1);
            this.setInfoView(this.apkItems, this.apksLoading);
            if (!this.apkLoadRequested) {
               this.apkLoadRequested = true;
               this.enqueueLoadRequest(new LoadAppsTask(this, false));
            }
         }

      } else {
         this.appListView.setVisibility(0);
         this.apkListView.setVisibility(8);
         this.setExpandList(this.appListView, this.appAdapter, 1);
         this.setInfoView(this.appItems, this.appsLoading);
      }
   }

   public void setEmptyRes(int resId) {
      this.emptyRes = resId;
   }

   public void setPreSelectedItems(List<?> items) {
      this.preSelectedItems = items;
   }

   public final void showMenu(View anchorView, boolean animated) {
      MenuHelper.showPopupMenu(anchorView, this.getMenuItemList(), animated, this);
   }

   @Override
   public String getAdPlacement() {
      return "banner1";
   }

   public TabInfo getTabInfo() {
      return new TabItemInfo(2);
   }

   @Override
   public final void prepareLoad(Context context) {
      // receiverRegistered is cleared here, so a later loadContent registers and loads again.
      if (!this.receiverRegistered) {
         return;
      }

      // Any failure to unregister is ignored and the flag is still cleared.
      try {
         LocalBroadcastHelper.getInstance(context).unregisterReceiver(this.receiver);
      } catch (Exception ignored) {
      }
      this.receiverRegistered = false;
   }

   @Override
   public final boolean loadContent(Context context, AppListAdapter appCategoryAdapter, LoadCallback listener) {
      // Returns true without any work when already registered; otherwise it registers and returns
      // false after queuing the load.
      if (this.receiverRegistered) {
         return true;
      }

      IntentFilter filter = new IntentFilter();
      filter.addAction("com.gallavik.xdrop.action.package_state_changed");
      filter.addAction("com.gallavik.xdrop.action.media_state_changed");
      LocalBroadcastHelper.getInstance(context).registerReceiver(this.receiver, filter);
      this.receiverRegistered = true;
      // Both tab adapters share this one category adapter.
      this.categoryAdapter = appCategoryAdapter;
      this.appAdapter.listAdapter = appCategoryAdapter;
      this.apkAdapter.listAdapter = appCategoryAdapter;
      this.enqueueLoadRequest(new LoadTask(this, false, listener));
      return false;
   }

   @Override
   public final boolean startLoad(Context context) {
      // Repeated calls return false, so the ViewStub, which can be inflated only once, is never
      // inflated again.
      if (this.loadStarted) {
         return false;
      } else {
         this.loadStarted = true;
         ViewStub stub = (ViewStub)this.findViewById(R.id.content_app_view_stub);
         View viewRoot = stub.inflate();
         this.appListView = (PinnedExpandView)viewRoot.findViewById(R.id.app_view);
         this.appItems = new ArrayList<>();
         // Each adapter gets its own copy of the still-empty item list rather than the field
         // itself.
         this.appAdapter = new AppExpandAdapter(context, this.appListView, new ArrayList<>(this.appItems));
         this.appAdapter.displayMode = 2;
         this.adFrameLayout = new AdFrameLayout(this.context);
         // Only the first tab's list carries the ad header, and it is added before setAdapter.
         this.appListView.getListView().addHeaderView(this.adFrameLayout);
         this.appListView.setAdapter(this.appAdapter);
         this.apkListView = (PinnedExpandView)viewRoot.findViewById(R.id.apk_view);
         this.apkItems = new ArrayList<>();
         this.apkAdapter = new AppExpandAdapter(context, this.apkListView, new ArrayList<>(this.apkItems));
         this.apkAdapter.displayMode = 2;
         this.apkListView.setAdapter(this.apkAdapter);
         this.infoView = (LinearLayout)viewRoot.findViewById(R.id.info);
         this.infoText = (TextView)viewRoot.findViewById(R.id.info_text);
         ImageView iconView = (ImageView)viewRoot.findViewById(R.id.info_icon);
         AppUtils.setImageResourceSafe(iconView, R.drawable.content_files_empty_icon);
         this.progressView = viewRoot.findViewById(R.id.progress);
         // Tab 0 is shown first and starts in the loading state, since appsLoading begins as TRUE.
         this.selectTab(0);
         return true;
      }
   }

   @Override
   public final void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      // Before startLoad the adapters are null, so the recalculation is skipped.
      if (this.loadStarted) {
         AppExpandAdapter appAdapter = this.appAdapter;
         int orientation = configuration.orientation;
         // Recalculate the grid columns and item width for the new screen size.
         appAdapter.columnCount = appAdapter.computeColumnCount();
         // Integer division: a 1080-pixel screen with 4 columns gives items 270 pixels wide.
         appAdapter.itemWidth = AndroidUtils.getScreenWidth() / appAdapter.columnCount;
         appAdapter.notifyDataSetChanged();
         AppExpandAdapter apkAdapter = this.apkAdapter;
         apkAdapter.columnCount = apkAdapter.computeColumnCount();
         apkAdapter.itemWidth = AndroidUtils.getScreenWidth() / apkAdapter.columnCount;
         apkAdapter.notifyDataSetChanged();
      }
   }

   @Override
   public final void onEvent(MenuItem event) {
      // Menu ids 0 and 1 become tab indexes directly.
      this.selectTab(event.id);
   }

   /**
    * Like the single-argument constructor, this inflates only the stub layout; its contents are
    * expanded later in startLoad.
    */
   public AppView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      inflate(context, R.layout.content_app_view_stub, this);
   }

   public AppView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.context = context;
      inflate(context, R.layout.content_app_view_stub, this);
   }
}
