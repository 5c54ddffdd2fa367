package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Takes the apps a peer shares (fetched from its server) into the transfer page: the apps join
 * the peer's APP entry, which is created the first time, and the page is refreshed.
 */
public final class PeerTask extends BaseTask {
    public final SharePeerController owner;
    public final ItemContainer folder;
    public final PeerInfo2 request;
    public final ArrayList items = new ArrayList();

    public PeerTask(SharePeerController controller, ItemContainer container, PeerInfo2 info) {
        this.owner = controller;
        this.folder = container;
        this.request = info;
    }

    @Override
    public final void doInBackground() {
        items.addAll(folder.items);
    }

    @Override
    public final void onPostExecute(Exception e) {
        if (items.isEmpty()) return;
        String key = ShareUserModel.buildShareUserKey(ContentType.APP, request.id);
        HashMap byKey = (HashMap) owner.transFragment.adapter.store.itemsByKey;
        Object existing = byKey.get(key);
        if (existing == null) {
            owner.transFragment.adapter.store.add(new ShareUserModel(owner.activity, request, items, ContentType.APP));
        } else if (existing instanceof ShareUserModel) {
            ShareUserModel model = (ShareUserModel) existing;
            model.allUsers.clear();
            model.allUsers.addAll(items);
        }
        owner.transFragment.refresh();
    }
}
