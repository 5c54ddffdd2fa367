package com.gallavik.xdrop;

/**
 * One line of the permission checklist: what must change (event) and where it stands (code):
 * 1 or 2 needs the user, 3 the user was sent to fix it, 4 a radio is switching, 5 done.
 */
public final class PermissionState {
    public ProcessEvent event;
    public int code;

    public PermissionState() {
    }

    public final boolean needsAction() {
        return code == 1 || code == 2;
    }
}
