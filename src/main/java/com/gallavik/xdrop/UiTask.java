/*
 * Runs one of many small UI actions, chosen by kind and applied to target, each time onFailure is
 * called; the exception argument is never read. Each branch casts target to the type it expects,
 * so a UiTask must pair each kind with a matching payload, and any kind outside 0 to 24 takes the
 * default branch. Some branches share static state through ConfirmListener.activeTask and
 * ConfirmListener.pendingTask. Others chain more work: kind 8 sends a kind-7 task that targets
 * itself to the pool, and kind 9 gives its dialog an ActionHandler of kind 11.
 */
package com.gallavik.xdrop;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ironsource.mediationsdk.ISBannerSize;
import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.base.BaseFragment;
import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.content.app.AppView;
import com.gallavik.xdrop.content.app.mgr.AppMainActivity;
import com.gallavik.xdrop.content.file.FilePathView;
import com.gallavik.xdrop.content.file.FileView;
import com.gallavik.xdrop.content.music.MusicView;
import com.gallavik.xdrop.content.photo.PhotoView;
import com.gallavik.xdrop.content.search.SearchView;
import com.gallavik.xdrop.history.session.HistoryStatsView;
import com.gallavik.xdrop.history.session.HistoryTransFragment;
import com.gallavik.xdrop.main.MainFooterView;
import com.gallavik.xdrop.main.navi.NaviView;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.settings.SettingsActivity;
import com.gallavik.xdrop.settings.StorageSetDialogFragment;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.content.SelectFragment;
import com.gallavik.xdrop.trans.found.FoundFragment;
import com.gallavik.xdrop.trans.found.view.ScanDeviceView;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;
import com.gallavik.xdrop.trans.session.peerdata.PeerDataFragment;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UiTask extends ErrorCallback {

    /**
     * Fixed at construction; selects the one branch onFailure runs every time.
     */
    public final int kind;
    /**
     * Payload cast by the chosen branch; a type that does not match kind makes onFailure throw
     * ClassCastException.
     */
    public final Object target;

    public UiTask(int taskKind, Object payload) {
        this.kind = taskKind;
        this.target = payload;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (kind) {
            case 0: {
                Cancelable wrapper = (Cancelable) target;
                ListPopupWindow popup = (ListPopupWindow) wrapper.target;
                if (popup != null) {
                    popup.dismiss();
                    // Clearing the wrapper's reference makes a second run find null and do
                    // nothing.
                    wrapper.target = null;
                }
                break;
            }
            case 1: {
                AppMainActivity activity = (AppMainActivity) target;
                for (int i = 0; i < activity.containerViews.size(); i++) {
                    ArrayList<ContainerView> items = activity.containerViews;
                    // Only views whose ready flag is false and whose isLoaded() is true are asked
                    // to load; the rest are left alone.
                    if (!items.get(i).ready && items.get(i).isLoaded()) {
                        items.get(i).load();
                    }
                }
                break;
            }
            case 2: {
                BaseFragment fragment = (BaseFragment) target;
                Iterator<Runnable> it = fragment.listeners.iterator();
                while (it.hasNext()) {
                    // Each queued Runnable is run in turn, and an exception from one is swallowed
                    // so the rest still run.
                    try {
                        it.next().run();
                    } catch (Exception ignored) {
                    }
                }
                // Emptying the list afterwards makes each queued Runnable run at most once.
                fragment.listeners.clear();
                break;
            }
            case 3: {
                BaseActivity2 activity = (BaseActivity2) target;
                // The application context is used so the registration is not tied to this activity
                // instance.
                ActivityRegistry.register(activity.getApplicationContext(),
                        activity.connection);
                break;
            }
            case 4: {
                ContentManager mgr = (ContentManager) target;
                int idx = 0;
                for (ContentType type : mgr.pendingTypes) {
                    // Finds the index of the pending type in types; when no entry matches, idx
                    // ends equal to types.length.
                    for (idx = 0; idx < mgr.types.length; idx++) {
                        if (mgr.types[idx] == type) {
                            break;
                        }
                    }
                    // An unknown type falls back to the middle tab, for example index 2 when there
                    // are 5 types.
                    if (idx >= mgr.types.length) {
                        idx = mgr.types.length / 2;
                    }
                    ArrayList<BaseLoadView> views = mgr.tabViews;
                    // The first pending tab that has not started loading is selected and loaded.
                    // Returning right away means one run starts at most one tab.
                    if (!views.get(idx).loadStarted) {
                        mgr.selectTab(idx);
                        ArrayList<BaseLoadView> v2 = mgr.tabViews;
                        v2.get(idx).loadContent(mgr.context, mgr.listAdapter, null);
                        TaskExecutor.executeDelayed(mgr.delayedTask, 1L);
                        return;
                    }
                }
                // Reached only when every pending tab has already started loading. The shared
                // active task is then dispatched once and cleared so it cannot fire again.
                ErrorCallback task = ConfirmListener.activeTask;
                if (task != null) {
                    TaskExecutor.dispatch(2, 0L, 100L, task);
                    ConfirmListener.activeTask = null;
                }
                break;
            }
            case 5: {
                FileView view = (FileView) target;
                view.pathView.setVisibility(View.VISIBLE);
                // The breadcrumb bar is rebuilt from scratch, so old entries are removed before
                // any are added.
                view.pathView.getLinearLayout().removeAllViews();
                ItemContainer item = view.currentItem;
                // With no current item, a single loading label is shown for the current path.
                if (item == null) {
                    FilePathView pathView = view.pathView;
                    String label = view.context.getResources().getString(R.string.common_tip_loading);
                    pathView.addPath(label, view.currentPath);
                } else if (item instanceof AlbumNode) {
                    AlbumNode node = (AlbumNode) item;
                    if (node.isRoot) {
                        // At the root folder, the storage root's display name comes before the
                        // root node's own entry.
                        if ("/".equals(view.currentPath)) {
                            view.pathView.addPath(
                                    PrefUtils.getDisplayName(view.context, view.rootPath), "/");
                        }
                        view.pathView.addPath(node.title, node.path);
                    } else if (node.isFolder) {
                        String rootName = PrefUtils.getDisplayName(view.context, view.rootPath);
                        view.pathView.addPath(rootName, node.path);
                    } else {
                        for (AlbumNode child : view.items) {
                            if (child.path.length() < view.currentPath.length()) {
                                continue;
                            }
                            view.pathView.addPath(child.title, child.path);
                        }
                        FilePathView pv = view.pathView;
                        pv.addPath(((AlbumNode) view.currentItem).title, ((AlbumNode) view.currentItem).path);
                    }
                } else {
                    // Items that are not AlbumNodes get one entry: the root's display name with
                    // the current path.
                    String rootName = PrefUtils.getDisplayName(view.context, view.rootPath);
                    view.pathView.addPath(rootName, view.currentPath);
                }
                break;
            }
            case 6: {
                FoundFragment fragment = (FoundFragment) target;
                // Wiring happens only when both the presenter and the service binding exist, so
                // calling this too early does nothing.
                if (fragment.presenter != null && fragment.shareHelper != null) {
                    fragment.presenter.presenter = fragment.shareHelper;
                    fragment.presenter.service = fragment.shareHelper;
                    TransportService binder = fragment.shareHelper;
                    // The same shareHelper serves as presenter and service, and is cast to
                    // TranService to supply the navigator and notifier.
                    fragment.presenter.navigator = ((TranService) binder).getHelper();
                    TransportService binder2 = fragment.shareHelper;
                    fragment.presenter.listener = ((TranService) binder2).getNotifier();
                    // bindViews comes last, after every field it may read has been set.
                    fragment.presenter.bindViews();
                }
                break;
            }
            case 7: {
                // posted from case 8 with that task as its payload
                UiTask task = (UiTask) target;
                HistoryTransFragment fragment = (HistoryTransFragment) task.target;
                // The list is shown only when the adapter holds at least one item.
                fragment.updateListVisibility(fragment.adapter.items.items.size() > 0);
                HistoryTransFragment frag = (HistoryTransFragment) task.target;
                HistoryStatsView stats = frag.statsView;
                if (stats != null && frag.adapter != null
                        && frag.adapter.items.items.size() > 0) {
                    HistoryStatsView sv = frag.statsView;
                    // A banner is requested only when the ad container is still empty and the
                    // activity is alive, so repeated runs do not stack banners.
                    if (sv.adContainer != null && sv.adContainer.getChildCount() <= 0
                            && !AppUtils.isActivityGone(sv.context)) {
                        AdFrameLayout adv = sv.adContainer;
                        sv.getAdPlacement();
                        AdManager.showBanner(adv, ISBannerSize.BANNER);
                    }
                }
                break;
            }
            case 8: {
                HistoryTransFragment fragment = (HistoryTransFragment) target;
                TransAdapter adpt = (TransAdapter) fragment.adapter;
                // The kind-7 task targets this task rather than the fragment, which is why case 7
                // reaches the fragment through task.target.
                UiTask self = new UiTask(7, this);
                adpt.getClass();
                TaskExecutor.postWithPoolNow(new DataUpdateTask(adpt, self, 3));
                break;
            }
            case 9: {
                HotspotController ctrl = (HotspotController) target;
                // Any earlier dialog is dismissed and dropped first, so only one hotspot help
                // dialog is ever held.
                if (ctrl.dialog != null) {
                    ctrl.dialog.dismissSafely();
                    ctrl.dialog = null;
                }
                // The dialog's message and its two button labels travel as the "msg", "btn1" and
                // "btn2" arguments.
                Bundle args = new Bundle();
                String msg = AppContext.context.getResources().getString(R.string.hotspot_patch_help_msg);
                args.putString("msg", msg);
                String btn1 = AppContext.context.getResources().getString(R.string.hotspot_patch_help_btn_set);
                args.putString("btn1", btn1);
                String btn2 = AppContext.context.getString(R.string.common_operate_quit);
                args.putString("btn2", btn2);
                ctrl.dialog = new ConfirmDialogFragment(ctrl.activity);
                ctrl.dialog.controller = new ActionHandler(11, this);
                // The dialog cannot be cancelled, so the user must pick one of its buttons, which
                // the kind-11 ActionHandler handles.
                ctrl.dialog.cancelable = false;
                ctrl.dialog.setArguments(args);
                ConfirmDialogFragment dlg = ctrl.dialog;
                String tag = "show_ap_patch";
                dlg.showSafely(ctrl.activity.getSupportFragmentManager(), tag);
                break;
            }
            case 10: {
                MainActivity activity = (MainActivity) target;
                MainActivity.showAuthDialog(activity);
                break;
            }
            case 11: {
                MainFooterView view = (MainFooterView) target;
                // Switches the footer to its end-of-list state: final text, no progress bar, both
                // side views visible.
                view.footerText.setText(view.context.getResources().getString(R.string.feed_footer_tip_end));
                view.progressBar.setVisibility(View.GONE);
                view.leftView.setVisibility(View.VISIBLE);
                view.rightView.setVisibility(View.VISIBLE);
                break;
            }
            case 12: {
                NaviView view = (NaviView) target;
                ButtonListeners header = view.naviHeader;
                // The avatar and device name are refreshed only when the header exists; the
                // adapter is refreshed separately if present.
                if (header != null) {
                    ButtonListeners h = view.naviHeader;
                    AvatarImageLoader.loadLocalAvatar((FragmentActivity) h.activity, (ImageView) h.avatarView);
                    ButtonListeners h2 = view.naviHeader;
                    ((TextView) h2.nameView).setText(DeviceInfo.getName());
                }
                if (view.adapter != null) {
                    view.adapter.notifyDataSetChanged();
                }
                break;
            }
            case 13: {
                ((PeerDataFragment) target).refreshData();
                break;
            }
            case 14: {
                PhotoPagerController ctrl = (PhotoPagerController) target;
                PhotoPagerAdapter loader = ctrl.loader;
                int pos = ctrl.viewPager.getCurrentItem();
                loader.getClass();
                break;
            }
            case 15: {
                ((ScanDeviceView) target).animateNext();
                break;
            }
            case 16: {
                SelectFragment fragment = (SelectFragment) target;
                // Swaps the loading indicator for the content and then rebuilds the content tabs.
                fragment.progressView.setVisibility(View.GONE);
                fragment.contentLayout.setVisibility(View.VISIBLE);
                ContentManager cm = fragment.contentManager;
                cm.host = fragment;
                // The local category list is shared by the selection adapter, the content manager
                // and the search view below.
                ActionHandler handler = ActionHandler.getInstance();
                AppListAdapter items = handler.getLocalCategory();
                ListAdapter2 selAdapter = (ListAdapter2) fragment.selectController.primary;
                if (selAdapter != null) {
                    ((GiftBoxAdapter) selAdapter).data = items;
                }
                fragment.contentManager.listAdapter = items;
                ContentManager mgr = fragment.contentManager;
                // The app tab is added first and only when hasAppTab is set. Photo and music tabs
                // always follow, and that order becomes the tab order.
                if (mgr.hasAppTab) {
                    mgr.clearTabs();
                    mgr.clearViews();
                    mgr.appView = new AppView(mgr.context);
                    mgr.appView.setLoadContentListener(mgr.contentListener);
                    BaseLoadView appViewObj = mgr.appView;
                    appViewObj.setDataLoader(new AppQuery(ContentType.APP));
                    mgr.tabViews.add(mgr.appView);
                    mgr.tabInfos.add(mgr.appView.getTabInfo());
                    mgr.viewsByType.put(ContentType.APP, mgr.appView);
                } else {
                    mgr.clearTabs();
                    mgr.clearViews();
                }
                ContentManager mgr2 = fragment.contentManager;
                mgr2.photoView = new PhotoView(mgr2.context);
                mgr2.photoView.setLoadContentListener(mgr2.contentListener);
                BaseLoadView photoViewObj = mgr2.photoView;
                photoViewObj.setDataLoader(new AppQuery(ContentType.PHOTO));
                // tabViews and tabInfos grow in step, so TabPagerAdapter gets one tab info per
                // view at matching indices; viewsByType later finds a tab by content type.
                mgr2.tabViews.add(mgr2.photoView);
                mgr2.tabInfos.add(mgr2.photoView.getTabInfo());
                mgr2.viewsByType.put(ContentType.PHOTO, mgr2.photoView);
                ContentManager mgr3 = fragment.contentManager;
                mgr3.musicView = new MusicView(mgr3.context);
                mgr3.musicView.setLoadContentListener(mgr3.contentListener);
                BaseLoadView musicViewObj = mgr3.musicView;
                musicViewObj.setDataLoader(new AppQuery(ContentType.MUSIC));
                mgr3.tabViews.add(mgr3.musicView);
                mgr3.tabInfos.add(mgr3.musicView.getTabInfo());
                mgr3.viewsByType.put(ContentType.MUSIC, mgr3.musicView);
                // Publishes the manager's delayed task in shared state on ConfirmListener.
                ConfirmListener.pendingTask = fragment.contentManager.delayedTask;
                ContentManager mgr4 = fragment.contentManager;
                TabPagerAdapter adapter = new TabPagerAdapter(mgr4.tabViews, mgr4.tabInfos);
                fragment.contentManager.pager.setAdapter(adapter);
                fragment.contentManager.tabLayout.setViewPager(fragment.contentManager.pager);
                ViewStub stub = fragment.searchViewStub;
                // A ViewStub can be inflated only once, so pendingFlag is set right after
                // inflating to keep later runs from doing it again.
                if (stub != null && !fragment.pendingFlag) {
                    View inflated = stub.inflate();
                    fragment.pendingFlag = true;
                    SearchView searchView = (SearchView) inflated.findViewById(R.id.search_view);
                    fragment.searchView = searchView;
                    if (fragment.searchView != null) {
                        fragment.searchView.setOnInputSearchKwListener(fragment);
                        fragment.searchView.loadContent(fragment.getContext(), items, null);
                        fragment.searchView.setContentPagers(fragment.contentManager);
                        fragment.searchView.setSupportAppData(fragment.selectAllTypes);
                        fragment.searchView.setOperateListener(fragment.contentManager.operateListener);
                        fragment.searchView.setEvents(fragment.titleBar);
                    }
                }
                // Items preselected through the "SelectedItems" JSON extra are applied only when
                // the first item's type maps to an AppView.
                if (fragment.callbacks.getIntent() != null
                        && fragment.callbacks.getIntent().hasExtra("SelectedItems")) {
                    String json = fragment.callbacks.getIntent().getStringExtra("SelectedItems");
                    if (!TextUtils.isEmpty(json)) {
                        List<FileItem> selected = (List<FileItem>) AppContext.fromJson(json);
                        ContentManager manager = fragment.contentManager;
                        if (selected != null && selected.size() != 0) {
                            BaseLoadView typeView = (BaseLoadView) manager.viewsByType.get(selected.get(0).contentType);
                            if (typeView instanceof AppView) {
                                ((AppView) typeView).setPreSelectedItems(selected);
                            }
                        }
                    }
                }
                // The starting tab type is the default unless the intent carries a "type" extra.
                ContentType curType = ContentDefaults.defaultType;
                Intent intent = fragment.callbacks.getIntent();
                if (intent != null && intent.hasExtra("type")) {
                    String typeStr = intent.getStringExtra("type");
                    curType = ContentType.fromString(typeStr);
                }
                int tabIndex = 0;
                if (fragment.contentManager != null) {
                    int i;
                    for (i = 0; i < fragment.contentManager.types.length; i++) {
                        if (fragment.contentManager.types[i] == curType) {
                            break;
                        }
                    }
                    // Uses the same middle fallback as case 4: with 3 types and an unknown type,
                    // tab 1 is shown.
                    if (i >= fragment.contentManager.types.length) {
                        i = fragment.contentManager.types.length / 2;
                    }
                    tabIndex = i;
                }
                if (tabIndex < 0) {
                    tabIndex = 0;
                }
                fragment.contentManager.showTab(tabIndex);
                break;
            }
            case 17: {
                ToastUtil.show(0, (String) target);
                break;
            }
            case 18: {
                MultiReceiver receiver = (MultiReceiver) target;
                // The storage item is refreshed before the adapter is told to redraw, so the list
                // shows the new value.
                SettingsActivity.refreshStorageItem((SettingsActivity) receiver.target);
                ((SettingsActivity) receiver.target).adapter.notifyDataSetChanged();
                break;
            }
            case 19: {
                StorageSetDialogFragment fragment = (StorageSetDialogFragment) target;
                StorageSetDialogFragment.updateStorage(fragment);
                break;
            }
            case 20: {
                Listener listener = (Listener) target;
                TransActivity ctx = listener.activity;
                // Switches to the session page only while the found page is showing; other pages
                // are left as they are.
                if (ctx.currentPage == PageType.FOUND) {
                    TransActivity ctx2 = listener.activity;
                    ctx2.switchPage(PageType.SESSION);
                }
                break;
            }
            case 21: {
                // Clears the selection and releases the select fragment's resources together.
                ActionTask action = (ActionTask) target;
                ((TransActivity) action.target).selectedItems.clear();
                ((TransActivity) action.target).selectFragment.releaseResources();
                break;
            }
            case 22: {
                TransFragment fragment = (TransFragment) target;
                // Peers are notified only when the transfer list has no data yet.
                if (!fragment.adapter.items.hasData()) {
                    TransFragment.notifyPeers(fragment);
                }
                // The ad tips helper runs only when at least one peer is known and the hotspot is
                // enabled and running.
                if (PeerRegistry.getUsers().size() > 0) {
                    if (HotspotManager2.isEnabled() && HotspotManager2.getInstance().isRunning()) {
                        TaskExecutor.execute(new AdTipsHelper(5));
                    }
                }
                break;
            }
            case 23: {
                ReceiverFooterHolder holder = (ReceiverFooterHolder) target;
                holder.getClass();
                // The header group starts at once, and its count-up runs 2000 ms.
                AnimatorSet group1 = new AnimatorSet();
                ObjectAnimator alpha1 = ReceiverFooterHolder.createAnimator(holder.headerTitle, 0L);
                ObjectAnimator alpha2 = ReceiverFooterHolder.createAnimator(holder.headerSubtitle, 0L);
                ObjectAnimator alpha3 = ReceiverFooterHolder.createAnimator(holder.headerSize, 0L);
                ValueAnimator countAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                countAnimator.setDuration(2000L);
                countAnimator.setStartDelay(0L);
                countAnimator.addUpdateListener(new CounterUpdateListener(holder, 0));
                group1.setInterpolator(new DecelerateInterpolator());
                group1.playTogether(alpha1, alpha2, alpha3, countAnimator);
                group1.start();

                // The footer group starts 200 ms later, and its count-up runs 1500 ms.
                AnimatorSet group2 = new AnimatorSet();
                ObjectAnimator alpha4 = ReceiverFooterHolder.createAnimator(holder.footerTitle, 200L);
                ObjectAnimator alpha5 = ReceiverFooterHolder.createAnimator(holder.footerSubtitle, 200L);
                ObjectAnimator alpha6 = ReceiverFooterHolder.createAnimator(holder.footerIcon, 200L);
                ValueAnimator footerAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                footerAnimator.setDuration(1500L);
                footerAnimator.setStartDelay(200L);
                footerAnimator.addUpdateListener(new CounterUpdateListener(holder, 1));
                group2.setInterpolator(new DecelerateInterpolator());
                group2.playTogether(alpha4, alpha5, alpha6, footerAnimator);
                group2.start();

                // One cell per item, so dots, cells and counters must each hold at least
                // items.size() entries.
                for (int idx = 0; idx < holder.group.items.size(); idx++) {
                    AnimatorSet cellGroup = new AnimatorSet();
                    // Each dot scales up from zero while its cell fades in from half opacity.
                    ObjectAnimator cellScale1 = ObjectAnimator.ofFloat(holder.dots[idx], "scaleX", 0.0f, 1.0f);
                    ObjectAnimator cellScale2 = ObjectAnimator.ofFloat(holder.dots[idx], "scaleY", 0.0f, 1.0f);
                    ObjectAnimator cellAlpha = ObjectAnimator.ofFloat(holder.cells[idx], "alpha", 0.5f, 1.0f);
                    cellGroup.setDuration(500L);
                    // Cells are staggered by 300 ms. Each number pops 200 ms before its cell, for
                    // example at 600 ms and 800 ms for index 2.
                    cellGroup.setStartDelay(200 + idx * 300L);
                    cellGroup.setInterpolator(new AccelerateInterpolator());
                    cellGroup.addListener(new CellAnimatorListener(idx, 0, holder));
                    cellGroup.playTogether(cellScale1, cellScale2, cellAlpha);
                    cellGroup.start();

                    AnimatorSet numGroup = new AnimatorSet();
                    // The keyframes grow the number past full size to 1.3, then settle at 1.0 for
                    // a pop effect.
                    ObjectAnimator numScale1 = ObjectAnimator.ofFloat(holder.counters[idx], "scaleX",
                            0.0f, 0.5f, 1.3f, 1.3f, 1.2f, 1.0f);
                    ObjectAnimator numAlpha = ObjectAnimator.ofFloat(holder.counters[idx], "alpha", 0.5f, 1.0f);
                    ObjectAnimator numScale2 = ObjectAnimator.ofFloat(holder.counters[idx], "scaleY",
                            0.0f, 0.5f, 1.3f, 1.3f, 1.2f, 1.0f);
                    numGroup.setDuration(500L);
                    numGroup.setStartDelay(idx * 300L);
                    numGroup.setInterpolator(new AccelerateInterpolator());
                    numGroup.playTogether(numScale1, numScale2, numAlpha);
                    numGroup.start();
                    // Cells are made visible at once; their animations still wait for their own
                    // start delays.
                    holder.cells[idx].setVisibility(View.VISIBLE);
                }
                break;
            }
            case 24: {
                TransResultSenderHolder holder = (TransResultSenderHolder) target;
                holder.getClass();
                AnimatorSet group1 = new AnimatorSet();
                ObjectAnimator a1 = TransResultSenderHolder.createAlphaAnimator(holder.sizeText, 900L, 0L);
                ObjectAnimator a2 = TransResultSenderHolder.createAlphaAnimator(holder.sizeUnitText, 900L, 0L);
                ObjectAnimator a3 = TransResultSenderHolder.createAlphaAnimator(holder.sendText, 900L, 0L);
                ValueAnimator progAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
                progAnim.setDuration(2000L);
                progAnim.setStartDelay(0L);
                progAnim.addUpdateListener(new ProgressUpdateListener(holder, 0));
                group1.setInterpolator(new DecelerateInterpolator());
                group1.playTogether(a1, a2, a3, progAnim);
                group1.start();

                AnimatorSet group2 = new AnimatorSet();
                ObjectAnimator b1 = TransResultSenderHolder.createAlphaAnimator(holder.speedText, 900L, 200L);
                ObjectAnimator b2 = TransResultSenderHolder.createAlphaAnimator(holder.speedUnitText, 900L, 200L);
                ObjectAnimator b3 = TransResultSenderHolder.createAlphaAnimator(holder.speedLabel, 900L, 200L);
                ValueAnimator speedAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
                speedAnim.setDuration(1500L);
                speedAnim.setStartDelay(200L);
                speedAnim.addUpdateListener(new ProgressUpdateListener(holder, 1));
                group2.setInterpolator(new DecelerateInterpolator());
                group2.playTogether(b1, b2, b3, speedAnim);
                group2.start();

                // The connecting line fills from 0 to 100 over 2000 ms, and AnimatorEndListener of
                // kind 4 reacts when it ends.
                ValueAnimator lineProgress = ValueAnimator.ofInt(0, 100);
                lineProgress.setDuration(2000L);
                lineProgress.addUpdateListener(new LineAnimationListener(holder));
                lineProgress.addListener(new AnimatorEndListener(4, holder));
                lineProgress.start();

                // Moves the rocket view one pixel up and back every 30 ms; a repeat count of -1
                // means forever and repeat mode 2 means reverse.
                holder.sendAnimator = ObjectAnimator.ofFloat(holder.rocketView, "translationY", 0.0f, -1.0f);
                // Because it never stops by itself, the animator is kept on the holder where it
                // can be cancelled.
                holder.sendAnimator.setRepeatCount(-1);
                holder.sendAnimator.setRepeatMode(2);
                holder.sendAnimator.setDuration(30L);
                holder.sendAnimator.start();

                // The dialog's footer fades in over 500 ms after a 200 ms delay, in step with the
                // second text group.
                ObjectAnimator footerAlpha = TransResultSenderHolder.createAlphaAnimator(
                        holder.dialog.footerView, 500L, 200L);
                footerAlpha.start();
                break;
            }
            // Any kind not matched above arrives here, with target treated as a
            // TransferStatusListener.
            default: {
                TransferStatusListener listener = (TransferStatusListener) target;
                OperatePanel panel = (OperatePanel) listener.target;
                // The local-type marker uses INVISIBLE rather than GONE, so it keeps its space in
                // the layout when hidden.
                int vis = panel.isLocal ? View.VISIBLE : View.INVISIBLE;
                panel.root.findViewById(R.id.local_type).setVisibility(vis);
                OperatePanel panel2 = (OperatePanel) listener.target;
                // The selector is enabled only for non-local panels, and update runs after both
                // changes are made.
                panel2.selector.enabled = !panel2.isLocal;
                ((OperatePanel) listener.target).update();
                break;
            }
        }
    }
}
