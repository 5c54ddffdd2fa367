package com.gallavik.xdrop;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.gallavik.xdrop.content.search.SearchView;
import com.gallavik.xdrop.profile.ProfileSettingsActivity;

/**
 * Text watcher shared by two screens, picked by kind: 0 the nickname field of the profile screen
 * (an edit marks the profile modified); 1 the keyword field of the content search panel (each
 * keyword starts a search over the device's content, dropping the previous one; an empty keyword
 * clears the results).
 */
public final class AvatarListener implements TextWatcher {
    public final Object target;
    public final int kind;
    public SearchTask running;

    public AvatarListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 0: {
                ((ProfileSettingsActivity) target).modified = true;
                break;
            }
            default: {
                SearchView view = (SearchView) target;
                if (running != null) {
                    // A dropped search finishes quietly: with no listener it posts nothing.
                    running.listener = null;
                    running = null;
                }
                String keyword = s == null ? "" : s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    view.items.clear();
                    view.adapter.notifyDataSetChanged();
                    view.noItemView.setVisibility(View.GONE);
                    return;
                }
                AppListAdapter source = view.session != null ? view.session
                        : ActionHandler.getInstance().getLocalCategory();
                if (!(source instanceof DatabaseHolder)) {
                    return;
                }
                SearchTask task = new SearchTask((DatabaseHolder) source, view.getContext(), keyword, view.eventHandler);
                running = task;
                TaskExecutor.postRunnableWithPool(task);
                break;
            }
        }
    }
}
