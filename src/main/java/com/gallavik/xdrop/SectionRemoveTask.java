package com.gallavik.xdrop;

import com.gallavik.xdrop.history.session.HistoryTransFragment;
import com.gallavik.xdrop.trans.session.fragment.BaseTransFragment;

/**
 * Removes one session of the transfer history: its records leave the history store and, when
 * asked, the files it received are deleted from the disk. The history list is then read again.
 */
public final class SectionRemoveTask extends BaseTask {
    public final BaseTransFragment fragment;
    public final SectionItem section;
    public final boolean deleteFiles;

    public SectionRemoveTask(BaseTransFragment fragment, SectionItem section, boolean deleteFiles) {
        this.fragment = fragment;
        this.section = section;
        this.deleteFiles = deleteFiles;
    }

    @Override
    public final void load() {
        // Only received files are ours to delete; sent ones are the user's own originals.
        if (deleteFiles && section.direction == TransferDirection.RECEIVE) {
            for (Object child : section.childMap.values()) {
                if (!(child instanceof ChildItem) || ((ChildItem) child).transfer == null) {
                    continue;
                }
                String path = ((ChildItem) child).transfer.getPath();
                if (path == null) {
                    continue;
                }
                DataFile file = DataFile.fromPathOrUri(path);
                if (file.isDirectory()) {
                    FileUtils.deleteDirectory(file, true);
                } else if (file.exists()) {
                    file.delete();
                    FileUtils.notifyRemoved(file);
                }
            }
        }
        if (section.session != null) {
            CacheHolder.getInstance().cancelSession(section.session.sessionId, section.session.targetId, true);
        }
    }

    @Override
    public final void onResult(Exception e) {
        if (!(fragment instanceof HistoryTransFragment)) {
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
            return;
        }
        HistoryTransFragment history = (HistoryTransFragment) fragment;
        if (history.listView == null || history.callbacks == null) {
            return;
        }
        // A fresh adapter starts the paging from the first session again.
        TransAdapter adapter = new TransAdapter(history.callbacks, history, history.deviceId);
        adapter.photosPerRow = 3;
        history.adapter = adapter;
        history.listView.setAdapter(adapter);
        TaskExecutor.postTaskNow(new UiTask(8, history));
    }
}
