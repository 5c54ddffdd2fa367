package com.gallavik.xdrop;

/**
 * The drawer's items in display order, with the action ids UiActionTask mode 2 handles: 1 PC
 * connect (WebTransWelcomeActivity), 2 invite, 4 Jio connect, 5 app manager, 54 settings, 53 about.
 */
public final class NaviMenu {
    public static final NaviMenuItem[] items = {
            new NaviMenuItem("id_navi_pc", 1, R.drawable.main_actionbar_pc_bg, R.string.pc_connect_name),
            new NaviMenuItem("id_navi_invite", 2, R.drawable.main_actionbar_invite_bg, R.string.invite_title),
            new NaviMenuItem("id_navi_jio", 4, R.drawable.main_actionbar_connect_jio_bg, R.string.main_connect_jio_title),
            new NaviMenuItem("id_navi_app_manager", 5, R.drawable.feed_feature_app_icon, R.string.app_manager_title),
            new NaviMenuItem("id_navi_setting", 54, R.drawable.main_actionbar_setting_bg, R.string.setting_name),
            new NaviMenuItem("id_navi_about", 53, R.drawable.about_logo_img, R.string.about_name),
    };

    private NaviMenu() {
    }
}
