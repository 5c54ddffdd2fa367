/*
 * Maps a tab type number to the resources for its pager tab: layout, title string, title view id,
 * icon view id and background drawable. Types 0 and 1 use the app-manager layout with no icon or
 * background. Types 2, 7, 8 and any unlisted value use the content layout with icon and
 * background, types 4 to 6 use the history layout, and type 3 has only a title string. A returned
 * 0 stands for no resource.
 */
package com.gallavik.xdrop;

public final class TabItemInfo implements TabInfo {
    public final int type;

    public TabItemInfo(int type) {
        this.type = type;
    }

    /**
     * Returns the icon view id only for types 2, 7, 8 and the default; every other listed type
     * gets 0.
     */
    @Override
    public final int getIconRes() {
        int type = this.type;
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 0;
            case 2:
                return R.id.icon;
            case 3:
                return 0;
            case 4:
                return 0;
            case 5:
                return 0;
            case 6:
                return 0;
            case 7:
                return R.id.icon;
            case 8:
                return R.id.icon;
            default:
                return R.id.icon;
        }
    }

    /**
     * Type 3 is the only one with no layout. Types 0 and 1 share the app-manager item, types 4, 5
     * and 6 the history item, and the rest the content item.
     */
    @Override
    public final int getLayoutRes() {
        int type = this.type;
        switch (type) {
            case 0:
                return R.layout.app_manager_content_pagers_titlebar_item;
            case 1:
                return R.layout.app_manager_content_pagers_titlebar_item;
            case 2:
                return R.layout.content_pagers_titlebar_item;
            case 3:
                return 0;
            case 4:
                return R.layout.history_content_pagers_titlebar_item;
            case 5:
                return R.layout.history_content_pagers_titlebar_item;
            case 6:
                return R.layout.history_content_pagers_titlebar_item;
            case 7:
                return R.layout.content_pagers_titlebar_item;
            case 8:
                return R.layout.content_pagers_titlebar_item;
            default:
                return R.layout.content_pagers_titlebar_item;
        }
    }

    /**
     * Every type has a title string. Any value past 8, or negative, falls to the videos title, so
     * type 9 shows videos.
     */
    @Override
    public final int getTitleRes() {
        int type = this.type;
        switch (type) {
            case 0:
                return R.string.app_manager_apk_tab;
            case 1:
                return R.string.app_manager_app_tab;
            case 2:
                return R.string.common_content_apps;
            case 3:
                return R.string.common_content_files;
            case 4:
                return R.string.history_files_title;
            case 5:
                return R.string.history_device_title;
            case 6:
                return R.string.history_session_title;
            case 7:
                return R.string.common_content_musics;
            case 8:
                return R.string.common_content_photos;
            default:
                return R.string.common_content_videos;
        }
    }

    /**
     * Type 3 alone returns 0, matching its missing layout.
     */
    @Override
    public final int getTitleViewId() {
        int type = this.type;
        switch (type) {
            case 0:
                return R.id.title;
            case 1:
                return R.id.title;
            case 2:
                return R.id.title;
            case 3:
                return 0;
            case 4:
                return R.id.title;
            case 5:
                return R.id.title;
            case 6:
                return R.id.title;
            case 7:
                return R.id.title;
            case 8:
                return R.id.title;
            default:
                return R.id.title;
        }
    }

    /**
     * Uses the same set as getIconRes: types 2, 7, 8 and the default get the icon background, and
     * the rest get 0.
     */
    public final int getBackgroundRes() {
        int type = this.type;
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 0;
            case 2:
                return R.drawable.content_pagers_title_bar_icon_bg;
            case 3:
                return 0;
            case 4:
                return 0;
            case 5:
                return 0;
            case 6:
                return 0;
            case 7:
                return R.drawable.content_pagers_title_bar_icon_bg;
            case 8:
                return R.drawable.content_pagers_title_bar_icon_bg;
            default:
                return R.drawable.content_pagers_title_bar_icon_bg;
        }
    }
}
