/*
 * Hosts the content picker for a send: a title bar wraps the content layout, and a ContentManager
 * drives the category pages inside mainContainer. Selections live in a TaskDispatcher2 whose
 * primary is a GiftBoxAdapter, and its selected count sets the text and enabled state of the
 * gift-box and next buttons. Results for request 23 come back as serialized items and are applied
 * to the controller, the content manager and, while searching, the search view. A gift-box dialog
 * stored in the controller's listeners receives pause and resume. onDestroyView tears everything
 * down in a fixed order.
 */
package com.gallavik.xdrop.trans.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.ApkStorage;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.AppItem;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.AlbumNode;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.ChangeListener;
import com.gallavik.xdrop.ClickHandler;
import com.gallavik.xdrop.ClickRouter;
import com.gallavik.xdrop.ConfirmListener;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.FilterHelper;
import com.gallavik.xdrop.GiftBoxAdapter;
import com.gallavik.xdrop.ItemContainer;
import com.gallavik.xdrop.SearchKeywordListener;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SelectListener;
import com.gallavik.xdrop.ContentLoader;
import com.gallavik.xdrop.TaskDispatcher2;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.TranServiceCallback;
import com.gallavik.xdrop.UiTask;
import com.gallavik.xdrop.ContentManager;
import com.gallavik.xdrop.ContentTracker;
import com.gallavik.xdrop.base.BaseFragment;
import com.gallavik.xdrop.content.BaseContentView;
import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.content.category.CategoryFileView;
import com.gallavik.xdrop.content.search.SearchView;
import com.gallavik.xdrop.trans.TransActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectFragment extends BaseFragment implements SelectListener, SearchKeywordListener {
	public static final int DEFAULT_FLAG;

	public final TranServiceCallback weakHolder;
	public ViewGroup titleBar;
	public View contentLayout;
	public View progressView;
	public TextView titleText;
	public ImageView searchButton;
	public FilterHelper filterHelper;
	public View searchLayout;
	public ViewStub searchViewStub;
	public View bottomButtons;
	public FrameLayout mainContainer;
	public TextView giftBoxButton;
	public TextView nextButton;
	public ContentManager contentManager;
	public TaskDispatcher2 selectController;
	public SearchView searchView;
	public TransActivity transActivity;
	public final UiTask refreshTask;
	public final ClickHandler clickHandler;
	public boolean searchActive;
	public boolean supportSelectFolder;
	public boolean selectAllTypes;
	public boolean pendingFlag;

	static {
		DEFAULT_FLAG = 0;
	}

	public SelectFragment() {
		this.supportSelectFolder = true;
		this.selectAllTypes = true;
		// The callback holds this fragment only through a WeakReference, so it does not keep a
		// destroyed fragment alive.
		TranServiceCallback weakHolder = new TranServiceCallback();
		weakHolder.serviceRef = new WeakReference(this);
		this.weakHolder = weakHolder;
		this.refreshTask = new UiTask(16, this);
		// One handler instance is shared by the gift-box and next buttons.
		this.clickHandler = new ClickHandler(this, 1);
	}


	/**
	 * Dispatches by runtime type, and the order of the checks matters. AlbumNode is tested first.
	 * An AppItem whose category is not APP falls through to the later checks. An item of none of
	 * these types is ignored.
	 */
	public final void handleItem(ContentItem2 item) {
		if (item instanceof AlbumNode) {
			this.selectController.bind(item);
		} else if (item instanceof AppItem && item.category == ContentType.APP) {
			List<FileItem> fileItems = ((AppItem) item).items;
			// Each file of the app is added on its own, and the adapter is notified once after the
			// loop. An open gift-box dialog then reloads its list.
			for (final FileItem fileItem : fileItems) {
				GiftBoxAdapter adapter = (GiftBoxAdapter) selectController.primary;
				adapter.addItem(fileItem);
			}
			GiftBoxAdapter giftAdapter = (GiftBoxAdapter) selectController.primary;
			giftAdapter.notifyDataSetChanged();
			GiftBox$GiftBoxDialogFragment dialogFragment = (GiftBox$GiftBoxDialogFragment) selectController.listeners;
			if (dialogFragment != null) {
				dialogFragment.loadGiftList();
			}
		} else if (item instanceof ItemContainer) {
			this.selectController.bind((ItemContainer) item);
		} else if (item instanceof FileItem) {
			this.selectController.bind(item);
		}
	}

	/**
	 * Cancels page loads, closes search, then clears and releases the controller. The button
	 * refresh at the end reads selectController.primary, so this must run while primary is still
	 * set; onDestroyView nulls it only afterwards.
	 */
	public final void releaseResources() {
		if (this.contentManager != null) {
			this.contentManager.cancelLoads();
		}
		BaseContentView searchView = this.searchView;
		if (searchView != null) {
			searchView.close();
		}
		if (this.selectController != null) {
			selectController.clearAll();
			selectController.release();
		}
		this.updateSelectionButtons();
	}

	public final void updateSelectionButtons() {
		// For web or Jio sends, next is enabled only with at least one selection. Otherwise its
		// enabled state is left unchanged.
		if (this.transActivity.isSendWeb() || this.transActivity.isSendJio()) {
			GiftBoxAdapter adapter = (GiftBoxAdapter) this.selectController.primary;
			this.nextButton.setEnabled(adapter.selectedItems.size() > 0);
		}
		GiftBoxAdapter giftAdapter = (GiftBoxAdapter) this.selectController.primary;
		// For example, 3 selected items show the count "3" on an enabled gift-box button, and next
		// reads send. With 0, the gift-box button is disabled and next reads next.
		int selectedCount = giftAdapter.selectedItems.size();
		this.giftBoxButton.setText(getString(R.string.share_content_selected_button, String.valueOf(selectedCount)));
		this.giftBoxButton.setEnabled(selectedCount > 0);
		this.nextButton.setText(selectedCount > 0 ? R.string.common_operate_send_caps : R.string.common_operate_next);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
			// The checked items arrive as one string extra and are parsed back into content items.
			// A null or empty result is skipped.
			String checkedItems = data.getStringExtra("key_checked_items");
			ArrayList<ContentItem2> items = (ArrayList<ContentItem2>) AppContext.parseItems(checkedItems);
			if (items != null && !items.isEmpty() && selectController != null) {
				for (ContentItem2 item : items) {
					// One flag decides both the action and the selection state. For example, a
					// returned item for which isApk is false is removed from the controller and
					// marked unselected in the content manager and the search view.
					boolean isApk = ApkStorage.isApk(item);
					if (isApk) {
						this.handleItem(item);
					} else {
						selectController.removeItem(item);
					}
					contentManager.setItemSelected(item, isApk);
					if (this.searchActive && this.searchView != null) {
						searchView.syncItem(item, isApk);
					}
				}
				// Buttons are refreshed once after the whole batch, not per item.
				this.updateSelectionButtons();
			}
		}
		// The superclass is called for every request code, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// The cast runs after super.onAttach. A callbacks object that is not a TransActivity fails
		// here with ClassCastException.
		this.transActivity = (TransActivity) this.callbacks;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.titleBar = (ViewGroup) inflater.inflate(R.layout.content_fragment_title_bar, container, false);
		// The content view is inflated without a parent, and its layout parameters are built here
		// instead.
		View selectView = inflater.inflate(R.layout.share_content_fragment, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.TOP;
		// The top margin equals the title height, so the content starts just below the title.
		params.topMargin = (int) getResources().getDimension(R.dimen.common_title_height);
		// Inserting at childCount - 1 places the content just before the last child, which
		// therefore stays drawn above it. For example, with 3 children the content goes to index 2
		// and the old last child moves to index 3.
		this.titleBar.addView(selectView, this.titleBar.getChildCount() - 1, params);
		this.contentLayout = this.titleBar.findViewById(R.id.content_layout);
		this.progressView = this.titleBar.findViewById(R.id.progress);
		this.titleText = (TextView) this.titleBar.findViewById(R.id.title_text);
		this.titleBar.findViewById(R.id.return_view).setOnClickListener(new ClickHandler(this, 0));
		this.searchButton = (ImageView) this.titleBar.findViewById(R.id.right_image_button);
		this.searchButton.setOnClickListener(new ClickRouter(4, this));
		return this.titleBar;
	}

	@Override
	public final void onDestroyView() {
		// releaseResources must run first, because its button refresh needs
		// selectController.primary, which is cleared a few lines below.
		this.releaseResources();
		if (AppUtils.animationSet != null) {
			AppUtils.animationSet.cancel();
			AppUtils.animationSet = null;
		}
		if (selectController != null) {
			selectController.release();
			// Dropping primary and pending lets the adapter and activity be collected even though
			// the controller object remains.
			selectController.primary = null;
			selectController.pending = null;
		}
		if (contentManager != null) {
			ConfirmListener.current = null;
			contentManager.dataSource.clear();
			// Page teardown runs only when a current page exists. The tracker's loader and
			// observer are stopped only inside this branch too.
			if (contentManager.currentIndex >= 0) {
				List<BaseLoadView> pageList = contentManager.pages;
				if (pageList.size() > contentManager.currentIndex) {
					// prepareLoad runs on the current page first, then on pages at growing
					// distance, after before before. For example, with 5 pages and current index
					// 1, the order is 1, 2, 0, 3, 4; indices that fall outside the list are
					// skipped.
					pageList.get(contentManager.currentIndex).prepareLoad(contentManager.context);
				}
				// Walk outwards from the current page in both directions
				for (int i = 1; i < pageList.size(); i++) {
					int nextIndex = contentManager.currentIndex + i;
					if (nextIndex >= 0 && nextIndex < pageList.size()) {
						pageList.get(nextIndex).prepareLoad(contentManager.context);
					}
					int prevIndex = contentManager.currentIndex - i;
					if (prevIndex >= 0 && prevIndex < pageList.size()) {
						pageList.get(prevIndex).prepareLoad(contentManager.context);
					}
				}
				ContentTracker tracker = contentManager.tracker;
				((ContentLoader) tracker.loader).stop();
				tracker.observer.stop();
			}
		}
		super.onDestroyView();
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (this.selectController != null) {
			// An open gift-box dialog follows this fragment's lifecycle. When none is open,
			// listeners is null and nothing is forwarded.
			GiftBox$GiftBoxDialogFragment giftBoxDialog = (GiftBox$GiftBoxDialogFragment) this.selectController.listeners;
			if (giftBoxDialog != null) {
				giftBoxDialog.onPause();
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (selectController != null) {
			GiftBox$GiftBoxDialogFragment giftBoxDialog = (GiftBox$GiftBoxDialogFragment) selectController.listeners;
			if (giftBoxDialog != null) {
				giftBoxDialog.onResume();
			}
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int titleResId = R.string.share_content_title;
		if (this.titleText != null) {
			this.titleText.setText(titleResId);
		}
		this.mainContainer = (FrameLayout) view.findViewById(R.id.main_container);
		// The content manager is created only once mainContainer exists, because it builds its
		// pages inside that container.
		ContentManager manager = new ContentManager(this.callbacks, this.mainContainer);
		this.contentManager = manager;
		manager.supportFolder = this.supportSelectFolder;
		CategoryFileView fileView = manager.fileView;
		// The folder setting is passed on only if the manager created a file view.
		if (fileView != null) {
			fileView.setSupportSelectFolder(manager.supportFolder);
		}
		this.contentManager.selectAll = this.selectAllTypes;
		// Without selectAllTypes, the pages are limited to four types in two fixed orders, and the
		// page count is set to match.
		if (!this.selectAllTypes) {
			manager.order = new ContentType[]{ContentType.FILE, ContentType.VIDEO, ContentType.PHOTO, ContentType.MUSIC};
			manager.rotated = new ContentType[]{ContentType.VIDEO, ContentType.PHOTO, ContentType.MUSIC, ContentType.FILE};
			contentManager.count = 4;
		}
		this.giftBoxButton = (TextView) view.findViewById(R.id.btn_giftbox);
		// Starts at a count of 0 before any controller exists.
		this.giftBoxButton.setText(getString(R.string.share_content_selected_button, String.valueOf(0)));
		BaseActivity activity = this.callbacks;
		TaskDispatcher2 controller = new TaskDispatcher2();
		// The controller is fully built, with an adapter over an empty list, before
		// updateSelectionButtons below dereferences its primary.
		controller.pending = activity;
		ArrayList list = new ArrayList();
		GiftBoxAdapter giftAdapter = new GiftBoxAdapter(activity, ContentType.FILE, list);
		controller.primary = giftAdapter;
		giftAdapter.imageLoader = new ChangeListener(controller);
		selectController = controller;
		giftBoxButton.setOnClickListener(clickHandler);
		nextButton = (TextView) view.findViewById(R.id.btn_next);
		this.nextButton.setOnClickListener(this.clickHandler);
		this.searchLayout = view.findViewById(R.id.search_layout);
		this.bottomButtons = view.findViewById(R.id.bottom_buttons);
		this.searchButton.setVisibility(View.VISIBLE);
		AppUtils.setImageResourceSafe(this.searchButton, R.drawable.content_title_search_button_selector);
		this.searchViewStub = (ViewStub) view.findViewById(R.id.content_search_view_stub);
		this.updateSelectionButtons();
		// The refresh task is posted only after all views and the controller are wired.
		TaskExecutor.postTask(this.refreshTask, 1L, 0L);
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// This is the Activity overload of onAttach, and it does the same as the Context overload,
		// so transActivity is set by either lifecycle path.
		this.transActivity = (TransActivity) this.callbacks;
	}
}
