package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Takes the apps a peer shares (fetched from its server) into the transfer page: those installed
 * here in a lower version are offered as updates, those not installed here as new apps, in the
 * peer's APP entry, which is created the first time, and the page is refreshed.
 */
public final class PeerTask extends BaseTask {
    public final SharePeerController owner;
    public final ItemContainer folder;
    public final PeerInfo2 request;
    public final ArrayList updates = new ArrayList();
    public final ArrayList missing = new ArrayList();

    public PeerTask(SharePeerController controller, ItemContainer container, PeerInfo2 info) {
        this.owner = controller;
        this.folder = container;
        this.request = info;
    }

    @Override
    public final void doInBackground() {
        for (Object item : folder.items) {
            AppItem2 app = (AppItem2) item;
            int status = AppUtils2.compareVersion(AppContext.app, app.versionCode, app.packageName);
            if (status == 2) {
                updates.add(app);
            } else if (status == 0) {
                missing.add(app);
            }
        }
    }

    @Override
    public final void onPostExecute(Exception e) {
        if (updates.isEmpty() && missing.isEmpty()) return;
        String key = ShareUserModel.buildShareUserKey(ContentType.APP, request.id);
        HashMap byKey = (HashMap) owner.transFragment.adapter.store.itemsByKey;
        Object existing = byKey.get(key);
        if (existing == null) {
            owner.transFragment.adapter.store.add(new ShareUserModel(owner.activity, request, updates, missing));
        } else if (existing instanceof ShareUserModel) {
            ShareUserModel model = (ShareUserModel) existing;
            model.firstUserList.clear();
            model.firstUserList.addAll(updates);
            model.secondUserList.clear();
            model.secondUserList.addAll(missing);
            model.allUsers.clear();
            model.allUsers.addAll(updates);
            model.allUsers.addAll(missing);
        }
        owner.transFragment.refresh();
    }
}
