package com.gallavik.xdrop;

import com.gallavik.xdrop.content.category.CategoryFileView;
import com.gallavik.xdrop.content.category.CategoryView;

/**
 * A tap on the category list (CategoryClickListener mode 0), carried out after the tap: the file
 * view switches to the tapped category's files.
 */
public final class CategoryClickTask extends BaseTask {
    public final CategoryClickListener listener;
    public final int position;

    public CategoryClickTask(CategoryClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onPostExecute(Exception e) {
        CategoryView owner = listener.owner;
        // The view may have been torn down, or its list changed, since the tap.
        if (owner.fileView == null || owner.settings == null) return;
        if (position < 0 || position >= owner.items.size()) return;
        CategoryEntry entry = (CategoryEntry) owner.items.get(position);
        if (entry == null) return;
        if (owner.uiSwitchCallBack != null) {
            ((CategoryFileView) owner.uiSwitchCallBack).setDisplayMode(2);
        }
        owner.fileView.setObjectFrom(entry.contentType.objectFrom);
        owner.fileView.setContentTypeAndPath(entry.contentType, (String) owner.categories.get(entry.contentType));
        owner.fileView.load(owner.context, owner.settings, null);
    }
}
