/*
 * Background task that gathers items and publishes them on the UI thread. In the presenter form,
 * doInBackground reads Wi-Fi scan results and onPostExecute hands them to presenter.onScanRound.
 * In the media form, it copies a folder's items, then adds or refreshes a ShareUserModel in the
 * transfer fragment's store. That model is keyed by content type (MUSIC for mode 0, MOVIE
 * otherwise) and the peer id. onPostExecute relies on the items that doInBackground filled in.
 */
package com.gallavik.xdrop;

import com.gallavik.xdrop.trans.session.fragment.TransFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ScanTask extends BaseTask {
    public final int mode;
    public final SharePeerController owner;
    public final ItemContainer folder;
    public final PeerInfo2 request;
    public final ArrayList items;
    /** Set for the discovery page's Wi-Fi scan round (see ScanPresenter); null for media scans. */
    public final ScanPresenter presenter;

    // 构造函数：mode=0 表示音乐扫描，其它值表示电影扫描
    public ScanTask(SharePeerController controller, ItemContainer container, PeerInfo2 info, int type) {
        this.mode = type;
        this.presenter = null;
        // Case 1 and the default assign the same fields, so every mode is set up alike; mode only
        // changes behavior in the callbacks.
        switch (type) {
            case 1:
                // ==============  电影扫描任务  ================
                this.owner = controller;
                this.folder = container;
                this.request = info;
                items = new ArrayList();
                break;
            default:
                owner = controller;
                folder = container;
                request = info;
                items = new ArrayList();
                break;
        }
    } // End of ScanTask constructor

    /** One Wi-Fi scan round of the discovery page: results are read off the UI thread. */
    public ScanTask(ScanPresenter presenter, int type) {
        this.mode = type;
        this.presenter = presenter;
        this.owner = null;
        this.folder = null;
        this.request = null;
        // Allocated even here so that onScanRound always receives a non-null list.
        this.items = new ArrayList();
    }

    @Override
    public final void doInBackground() {
        // A non-null presenter takes precedence over mode in both callbacks.
        if (presenter != null) {
            items.addAll(presenter.readScanResults());
            return;
        }
        switch (mode) {
            case 0:
                // ==============  音乐扫描任务  ================
                items.addAll(folder.items);
                if (items.isEmpty()) return;

                break;

            default:
                // ==============  电影扫描任务  ================
                List videoContentItems = folder.items;
                this.items.addAll(videoContentItems);
                break;
        }
    } // End of doInBackground method

    @Override
    public final void onPostExecute(Exception e) {
        if (presenter != null) {
            presenter.onScanRound(this, items);
            return;
        }
        switch (mode) {
            case 0:
                // ==============  音乐扫描任务  ================
                if (!this.items.isEmpty()) {
                    // The key combines MUSIC with the peer id, so each peer has at most one music
                    // entry in the store.
                    String musicDomainKey = ShareUserModel.buildShareUserKey(ContentType.MUSIC, request.id);
                    HashMap musicSubmitterMap = (HashMap) owner.transFragment.adapter.store.itemsByKey;
                    // An entry under this key that is not a ShareUserModel is left untouched, but
                    // refresh still runs.
                    BaseException musicSubmitter = (BaseException) musicSubmitterMap.get(musicDomainKey);

                    // Music, like movie, registers its entry here on the UI thread, which reads the
                    // store.
                    if (musicSubmitter == null) {
                        // 第一次提交
                        ShareUserModel musicExecutor = new ShareUserModel(this.owner.activity, this.request, this.items, ContentType.MUSIC);
                        owner.transFragment.adapter.store.add(musicExecutor);
                    } else if (musicSubmitter instanceof ShareUserModel) {
                        // 更新已有项目
                        ShareUserModel musicExisting = (ShareUserModel) musicSubmitter;
                        // The existing model's list is replaced in place instead of adding a
                        // second model, so the store keeps one entry per key.
                        musicExisting.allUsers.clear();
                        musicExisting.allUsers.addAll(items);
                    }
                    // Runs for both a new entry and an updated one.
                    owner.transFragment.refresh();
                }
                break;

            default:
                // ==============  电影扫描任务  ================
                if (this.items.isEmpty()) return;

                // The same steps as the music path, but keyed by MOVIE.
                String videoDomainKey = ShareUserModel.buildShareUserKey(ContentType.MOVIE, request.id);

                HashMap videoSubmitterMap = (HashMap) owner.transFragment.adapter.store.itemsByKey;
                BaseException videoSubmitter = (BaseException) videoSubmitterMap.get(videoDomainKey);
                TransFragment transFragment = owner.transFragment;

                if (videoSubmitter == null) {
                    // 首次提交
                    ShareUserModel videoExecutor = new ShareUserModel(owner.activity, request, items, ContentType.MOVIE);
                    transFragment.adapter.store.add(videoExecutor);
                } else if (videoSubmitter instanceof ShareUserModel) {
                    // 更新已有项目
                    ShareUserModel videoExisting = (ShareUserModel) videoSubmitter;
                    videoExisting.allUsers.clear();
                    videoExisting.allUsers.addAll(items);
                }
                transFragment.refresh();
                break;
        }// End of switch
    } // End of onPostExecute method
} //End of ScanTask class
