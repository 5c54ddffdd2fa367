package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local user's announcement (UserManager.request) and the users kept in the store: the
 * identity a peer sees, the port our server listens on, extra key/values and the user list.
 */
public class UserRequest extends PeerInfo {
    public boolean guest;
    public boolean trusted;
    public String deviceType;
    public final Map extras = new HashMap();
    public List users = new ArrayList();

    public UserRequest() {
    }

    public UserRequest(String id) {
        super(id);
    }

    public void setUsers(List users) {
        this.users = users;
    }
}
