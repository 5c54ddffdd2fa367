package com.gallavik.xdrop;


public abstract class AppListAdapter {
}
