package com.gallavik.xdrop;

/** Receives a finished app or APK group tree from AppSizeManager's analysis. */
public interface AppListListener {
    /** The tree as the analysis left it: the root group whose containers are the subgroups. */
    void bindData(AppGroup data);

    void onLoaded(AppGroup group);
}
