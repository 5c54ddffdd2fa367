/*
 * Shows search results in a list fed by a SearchAdapter over the shared items list, and manages
 * the search bar's text box and soft keyboard. The list UI is built in every constructor through
 * initView. The text box only exists after setEvents is given the parent that holds the search
 * bar, so setEvents must run before setSearchVisible, onClick or prepareLoad use searchEdit.
 * loadContent just hands the session to this view and to the adapter. Item clicks go to the
 * ContentManager set through setContentPagers, and every click or long click also hides the
 * keyboard.
 */
package com.gallavik.xdrop.content.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.AvatarListener;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.ConfirmListener;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.ContentManager;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.ItemContainer;
import com.gallavik.xdrop.LoadCallback;
import com.gallavik.xdrop.SearchKeywordListener;
import com.gallavik.xdrop.ScrollDispatcher;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SearchAdapter;
import com.gallavik.xdrop.content.BaseLoadView;

import java.util.ArrayList;

public class SearchView extends BaseLoadView implements View.OnClickListener{

	public Context context;
	public ContentManager contentPager;
	public SearchAdapter adapter;
	public ListView resultList;
	public View noItemView;
	public EditText searchEdit;
	public SearchKeywordListener keywordListener;
	/**
	 * Raw list passed to the SearchAdapter in initView; it is final, so the reference given to the
	 * adapter never changes.
	 */
	public final ArrayList items = new ArrayList();
	public boolean supportAppData = true;
	public final AvatarListener textWatcher = new AvatarListener(this, 1);
	public final ScrollDispatcher scrollListener = new ScrollDispatcher(1, this);
	public final ConfirmListener eventHandler = new ConfirmListener(24, this);
	public AppListAdapter session;
	
	public SearchView(Context context) {
		super(context);
		initView(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Must be called before any item click reaches onItemClick, which calls openItem on this field
	 * without a null check.
	 */
	public void setContentPagers(ContentManager contentPager) {
		this.contentPager = contentPager;
	}
	
	public void setEvents(View parent) {
		// Set listener to cancel searching button
		View cancel = parent.findViewById(R.id.content_search_cancel_image_button);
		cancel.setOnClickListener(this);
		// Set listener to search editor
		this.searchEdit = (EditText) parent.
				findViewById(R.id.content_search_title_edit_text);
		this.searchEdit.setFocusable(true);
        this.searchEdit.setFocusableInTouchMode(true);
        // From here on every edit of the text reaches textWatcher, including the clearing done by
        // onClick and by setSearchVisible(false).
        this.searchEdit.addTextChangedListener(textWatcher);
	}
	
	public void setOnInputSearchKwListener(SearchKeywordListener listener) {
		this.keywordListener = listener;
	}
	
	public void setSupportAppData(boolean isSupport){
		supportAppData = isSupport;
	}

	public final void initView(Context pContext) {
		this.context = pContext;
		// Inflate UI
		View root = View.inflate(context,
				R.layout.content_search_view_root, this);
		this.resultList = (ListView) root.
				findViewById(R.id.content_search_result_list);
		this.resultList.setOnScrollListener(scrollListener);
		// Set default state of UI
		adapter = new SearchAdapter(context, ContentType.FILE, items);
		resultList.setAdapter(adapter);
		noItemView = root.findViewById(R.id.content_search_no_item);
		setList(resultList, adapter);
		// The UI is fully built at this point, so the base view's started flag is set right away
		// instead of waiting for a separate load step.
		loadStarted = true;
		tabInfo.name = "search";
	}
	
	@Override
	public final void prepareLoad(Context context) {
		// Disable soft keyboard of input
		AppUtils.toggleSoftInput(searchEdit, false);
	}

	@Override
	public final boolean loadContent(Context context, AppListAdapter session, LoadCallback callback) {
		this.session = session;
		this.adapter.session = session;
		// Returns true with no task queued; VideoView, by contrast, returns false after it
		// enqueues its update task.
		return true;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.content_search_cancel_image_button: {
			// Clear search key-word 
			searchEdit.setText("");
			break;
		}
		default:
			break;
		}
	}
	
	public final void setSearchVisible(boolean show) {
		// Showing focuses the editor before raising the keyboard. Hiding clears the text first, so
		// a later show starts with an empty keyword.
		if (show) {
			// Show searching bar and put focus on search editor
			setVisibility(View.VISIBLE);
			searchEdit.requestFocus();
			AppUtils.toggleSoftInput(searchEdit, true);
		} else {
			// Reset search editor and hide searching UI
			searchEdit.setText("");
			setVisibility(View.GONE);
			AppUtils.toggleSoftInput(searchEdit, false);
		}
	}
	
	@Override
	public void onItemClick(View view, boolean isExpandView, final ContentItem2 info) {
		super.onItemClick(view, isExpandView, info);
		// The base handler runs first, then the item is opened through contentPager with the
		// expand flag passed on unchanged.
		contentPager.openItem(info, isExpandView);
		// Disable soft keyboard of input
		AppUtils.toggleSoftInput(searchEdit, false);
	}
	
	@Override
	public void onItemLongClick(View view, boolean isExpandView, ItemContainer info) {
		super.onItemLongClick(view, isExpandView, info);
		// Disable soft keyboard of input
		AppUtils.toggleSoftInput(searchEdit, false);
	}
}
