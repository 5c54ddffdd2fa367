/*
 * Holds the state for sharing with one user: a ShareLink built from the request's id, name and
 * code, a share type and the users involved. Both constructors pass super a key of the form
 * ShareUser_<userId>_<type.value>, so one user with two share types gets two keys. The first
 * constructor fixes the type to APP and fills allUsers with the first list followed by the second.
 * The second takes any type and fills only allUsers. notifyChanged pushes changes to observers
 * through setChanged and notifyObservers.
 */
package com.gallavik.xdrop;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ShareUserModel extends BaseException {
    public final Context context;
    public ItemContainer group;
    public final ShareLink shareLink;
    public final String shareUserId;
    public int shareState;
    public final ContentType shareType;
    public final ArrayList allUsers = new ArrayList();
    public final ArrayList firstUserList = new ArrayList();
    public final ArrayList secondUserList = new ArrayList();

    public ShareUserModel(Context context, UserRequest userRequest, ArrayList firstUserList, ArrayList secondUserList) {
        super(buildShareUserKey(ContentType.APP, userRequest.userId));
        this.context = context;
        this.shareUserId = userRequest.userId;
        this.shareState = 1;
        this.shareLink = new ShareLink(context, userRequest.userId, userRequest.name, String.valueOf(userRequest.code));
        this.allUsers.clear();
        this.firstUserList.clear();
        this.secondUserList.clear();
        this.firstUserList.addAll(firstUserList);
        this.secondUserList.addAll(secondUserList);
        this.allUsers.addAll(this.firstUserList);
        this.allUsers.addAll(this.secondUserList);
        this.shareType = ContentType.APP;
    }

    public static ItemContainer createGroup(String id, ContentType type, String name) {
        ErrorReporter params = new ErrorReporter(5);
        // put takes the value first and the key second, so the params hold id and name under those
        // keys.
        params.put(id, "id");
        params.put(name, "name");
        return new ItemContainer(type, params);
    }

    public static String buildShareUserKey(ContentType type, String userId) {
        StringBuilder sb = new StringBuilder();
        sb.append("ShareUser_");
        sb.append(userId);
        sb.append("_");
        sb.append(type.value);
        return sb.toString();
    }

    public final void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    public final void addUsersToGroup(ItemContainer group, List items) {
        // this.group must be set before this call; the given group is attached to it and then
        // receives each item, and every item must be a FileItem.
        this.group.containers.add(group);
        Iterator it = items.iterator();
        while (it.hasNext()) {
            group.addItem((FileItem) it.next());
        }
    }

    public ShareUserModel(Context context, UserRequest userRequest, ArrayList secondUserList, ContentType shareType) {
        super(buildShareUserKey(shareType, userRequest.userId));
        this.context = context;
        this.shareUserId = userRequest.userId;
        this.shareState = 1;
        this.shareType = shareType;
        this.shareLink = new ShareLink(context, userRequest.userId, userRequest.name, String.valueOf(userRequest.code));
        this.allUsers.clear();
        this.allUsers.addAll(secondUserList);
    }
}
