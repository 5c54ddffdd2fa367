/*
 * Maps each style name to a fixed int resource identifier, so Java code can hand a style to
 * Android APIs that take a style resource ID instead of naming it by string. Every value shares
 * the high 16 bits 0x7f0c and differs only in the low 16 bits, which run without gaps from 0x0000
 * to 0x0111, one value per field in declaration order. The class has no behaviour and no instance
 * state. Callers read the static ints directly, and because the fields are not final, each read
 * gets the value stored at run time rather than a copy fixed into the calling class.
 */
package com.gallavik.xdrop;

/**
 * Being final, the class cannot be subclassed. It declares no constructor, so Java supplies a
 * default one, but an instance would carry nothing because every member is static. Since no field
 * is final, none is a constant expression: a field cannot serve as a switch case label or an
 * annotation value, and a read is not inlined into the class that makes it.
 */
public final class R$style {
    /**
     * The IDs follow Android's resource layout: the top byte 0x7f is the package byte Android
     * gives an app's own resources, the next byte 0x0c is the type slot shared by every entry
     * here, and the low 16 bits are the entry index. This first entry has index 0, so the field
     * for index n holds 0x7f0c0000 + n.
     */
    public static int CPB = 0x7f0c0000;
    public static int CircularProgressBar = 0x7f0c0001;
    /**
     * An underscore in a field name stands for a dot in the style name as written in resource XML,
     * so this entry is the style CircularProgressBar.White. By Android's naming rule, a dotted
     * name inherits from the style named by its prefix unless a parent is set explicitly.
     */
    public static int CircularProgressBar_White = 0x7f0c0002;
    public static int ContentBottomButtonStyle = 0x7f0c0003;
    public static int ContentBottomTypeButtonStyle = 0x7f0c0004;
    public static int DialogButtonCancelStyle = 0x7f0c0005;
    public static int DialogButtonOkStyle = 0x7f0c0006;
    public static int DialogButtonViewStyle = 0x7f0c0007;
    public static int DialogCheckInfoStyle = 0x7f0c0008;
    public static int DialogCheckViewStyle = 0x7f0c0009;
    public static int DialogMessageStyle = 0x7f0c000a;
    public static int DialogSlideBottomAnimation = 0x7f0c000b;
    public static int DialogStyle = 0x7f0c000c;
    public static int DialogTitleStyle = 0x7f0c000d;
    public static int DropDownListViewStyle = 0x7f0c000e;
    public static int ExpandableViewStyle = 0x7f0c000f;
    public static int FlashAnimations = 0x7f0c0010;
    public static int HorizontalDividerLineMin = 0x7f0c0011;
    public static int ListContentItemStyle = 0x7f0c0012;
    /**
     * Entries are ordered by plain character comparison of their names, and a name that is a
     * prefix of another comes first. That is why ListContentItemStyle (0x12) precedes
     * ListContentItemStyle_CheckBox (0x13). ListItemArrow (0x18) follows every
     * ListContentItemStyle entry because 'C' sorts before 'I'.
     */
    public static int ListContentItemStyle_CheckBox = 0x7f0c0013;
    public static int ListContentItemStyle_Description = 0x7f0c0014;
    public static int ListContentItemStyle_ImageView = 0x7f0c0015;
    public static int ListContentItemStyle_RightIcon = 0x7f0c0016;
    public static int ListContentItemStyle_Title = 0x7f0c0017;
    public static int ListItemArrow = 0x7f0c0018;
    public static int ListItemTip = 0x7f0c0019;
    public static int ListPopupMenuStyle = 0x7f0c001a;
    public static int ListViewStyle = 0x7f0c001b;
    public static int MainActionBarDropDownListViewStyle = 0x7f0c001c;
    public static int MainActionBarPopupMenuStyle = 0x7f0c001d;
    public static int MainStyle = 0x7f0c001e;
    public static int MainStyle_PhotoTipIcon = 0x7f0c001f;
    public static int MainStyle_TipIcon = 0x7f0c0020;
    public static int MessageStyle = 0x7f0c0021;
    public static int MessageStyle_Content = 0x7f0c0022;
    public static int MessageStyle_HintInfo = 0x7f0c0023;
    public static int MessageStyle_Time = 0x7f0c0024;
    public static int MessageStyle_Title = 0x7f0c0025;
    public static int NavigationStyle = 0x7f0c0026;
    public static int NavigationStyle_ListItemIcon = 0x7f0c0027;
    public static int NavigationStyle_ListItemIntroIcon = 0x7f0c0028;
    public static int NavigationStyle_ListItemIntroText = 0x7f0c0029;
    public static int NavigationStyle_ListItemIntroTipIcon = 0x7f0c002a;
    public static int NavigationStyle_ListItemText = 0x7f0c002b;
    public static int NotificationStyle = 0x7f0c002c;
    public static int NotificationStyle_Content = 0x7f0c002d;
    public static int NotificationStyle_Title = 0x7f0c002e;
    public static int PersonalUserIcon = 0x7f0c002f;
    public static int PlayerStyle = 0x7f0c0030;
    public static int PlayerStyle_VideoPlayer = 0x7f0c0031;
    public static int PlayerStyle_VideoPlayer_Animation = 0x7f0c0032;
    public static int RatingBarStyle = 0x7f0c0033;
    public static int ShareUtil = 0x7f0c0034;
    public static int ShareUtil_DiscoverHelpIcon = 0x7f0c0035;
    public static int ShareUtil_DiscoverHelpSingleText = 0x7f0c0036;
    public static int ShareUtil_DiscoverHelpText = 0x7f0c0037;
    public static int TextAppearance_Compat_Notification = 0x7f0c0038;
    /**
     * The same ordering rule interleaves related names. Notification_Info (0x39) comes before
     * Notification_Info_Media (0x3a), which comes before Notification_Line2 (0x3b). So the media
     * variant of a style is never a fixed distance from its base style across the whole group.
     */
    public static int TextAppearance_Compat_Notification_Info = 0x7f0c0039;
    public static int TextAppearance_Compat_Notification_Info_Media = 0x7f0c003a;
    public static int TextAppearance_Compat_Notification_Line2 = 0x7f0c003b;
    public static int TextAppearance_Compat_Notification_Line2_Media = 0x7f0c003c;
    public static int TextAppearance_Compat_Notification_Media = 0x7f0c003d;
    public static int TextAppearance_Compat_Notification_Time = 0x7f0c003e;
    public static int TextAppearance_Compat_Notification_Time_Media = 0x7f0c003f;
    public static int TextAppearance_Compat_Notification_Title = 0x7f0c0040;
    public static int TextAppearance_Compat_Notification_Title_Media = 0x7f0c0041;
    public static int Theme_Base = 0x7f0c0042;
    public static int Theme_Flash = 0x7f0c0043;
    public static int Theme_MainActivity = 0x7f0c0044;
    public static int Theme_PhotoViewerActivity = 0x7f0c0045;
    public static int Theme_ShareActivity = 0x7f0c0046;
    public static int TransMenuDialogStyle = 0x7f0c0047;
    public static int UtilStyle = 0x7f0c0048;
    public static int UtilStyle_AboutChildItem = 0x7f0c0049;
    public static int UtilStyle_AboutGroupItem = 0x7f0c004a;
    public static int UtilStyle_SettingsDetailText = 0x7f0c004b;
    public static int UtilStyle_SettingsProductText = 0x7f0c004c;
    public static int UtilStyle_SettingsProductTitleText = 0x7f0c004d;
    public static int UtilStyle_SettingsProductTitleTextNoSlipButton = 0x7f0c004e;
    public static int UtilStyle_SettingsSlipButton = 0x7f0c004f;
    public static int UtilStyle_SettingsSlipItem = 0x7f0c0050;
    public static int UtilStyle_SettingsSummaryText = 0x7f0c0051;
    public static int UtilStyle_SettingsTabText = 0x7f0c0052;
    public static int WebShareStyle = 0x7f0c0053;
    public static int WebShareStyle_ButtonStart = 0x7f0c0054;
    public static int WebShareStyle_DescriptionItem = 0x7f0c0055;
    public static int WebShareStyle_DescriptionItemLayout = 0x7f0c0056;
    public static int WebShareStyle_DescriptionSubTitle = 0x7f0c0057;
    public static int WebShareStyle_DescriptionTitle = 0x7f0c0058;
    /**
     * Widget_Compat entries (0x59, 0x5a) precede Widget_Support_CoordinatorLayout (0x5b) because
     * 'C' sorts before 'S'. Widget_Support_CoordinatorLayout is the last name starting with an
     * uppercase letter.
     */
    public static int Widget_Compat_NotificationActionContainer = 0x7f0c0059;
    public static int Widget_Compat_NotificationActionText = 0x7f0c005a;
    public static int Widget_Support_CoordinatorLayout = 0x7f0c005b;
    /**
     * Uppercase letters sort before lowercase ones in character order, so the first lowercase name
     * follows Widget_Support_CoordinatorLayout directly. It takes index 0x5c, which is 92.
     */
    public static int analyze_content_big_file_item_path = 0x7f0c005c;
    public static int analyze_feed_guide_view_relativeLayout = 0x7f0c005d;
    public static int analyze_feed_summary_item_view_size = 0x7f0c005e;
    public static int analyze_feed_summary_item_view_title = 0x7f0c005f;
    public static int cmd_notification_image_view = 0x7f0c0060;
    public static int common_dialog_fade_animation = 0x7f0c0061;
    public static int common_dialog_style = 0x7f0c0062;
    public static int common_dimens_align_parent_left = 0x7f0c0063;
    public static int common_dimens_align_parent_right = 0x7f0c0064;
    public static int common_dimens_margin_end1 = 0x7f0c0065;
    /**
     * Numeric suffixes are compared as text, not as numbers. After end1 at 0x65, end10 through
     * end19 take 0x66 to 0x6f, and end2 only arrives at 0x70. Adding 1 to the ID of end1 therefore
     * yields end10, not end2, so code must name each field rather than compute an ID from a
     * number.
     */
    public static int common_dimens_margin_end10 = 0x7f0c0066;
    public static int common_dimens_margin_end11 = 0x7f0c0067;
    public static int common_dimens_margin_end12 = 0x7f0c0068;
    public static int common_dimens_margin_end13 = 0x7f0c0069;
    public static int common_dimens_margin_end14 = 0x7f0c006a;
    public static int common_dimens_margin_end15 = 0x7f0c006b;
    public static int common_dimens_margin_end16 = 0x7f0c006c;
    public static int common_dimens_margin_end17 = 0x7f0c006d;
    public static int common_dimens_margin_end18 = 0x7f0c006e;
    public static int common_dimens_margin_end19 = 0x7f0c006f;
    public static int common_dimens_margin_end2 = 0x7f0c0070;
    public static int common_dimens_margin_end20 = 0x7f0c0071;
    public static int common_dimens_margin_end21 = 0x7f0c0072;
    public static int common_dimens_margin_end22 = 0x7f0c0073;
    public static int common_dimens_margin_end23 = 0x7f0c0074;
    public static int common_dimens_margin_end24 = 0x7f0c0075;
    public static int common_dimens_margin_end25 = 0x7f0c0076;
    public static int common_dimens_margin_end26 = 0x7f0c0077;
    public static int common_dimens_margin_end27 = 0x7f0c0078;
    public static int common_dimens_margin_end28 = 0x7f0c0079;
    public static int common_dimens_margin_end29 = 0x7f0c007a;
    public static int common_dimens_margin_end3 = 0x7f0c007b;
    public static int common_dimens_margin_end30 = 0x7f0c007c;
    public static int common_dimens_margin_end31 = 0x7f0c007d;
    public static int common_dimens_margin_end32 = 0x7f0c007e;
    public static int common_dimens_margin_end33 = 0x7f0c007f;
    public static int common_dimens_margin_end34 = 0x7f0c0080;
    public static int common_dimens_margin_end35 = 0x7f0c0081;
    public static int common_dimens_margin_end36 = 0x7f0c0082;
    public static int common_dimens_margin_end37 = 0x7f0c0083;
    public static int common_dimens_margin_end4 = 0x7f0c0084;
    /**
     * The suffixes are not contiguous: end37 is followed by end40 and end48. The IDs stay
     * consecutive anyway (0x83 for end37, 0x85 for end40, with end4 at 0x84 between them), so an
     * ID says nothing about the number in the name.
     */
    public static int common_dimens_margin_end40 = 0x7f0c0085;
    public static int common_dimens_margin_end48 = 0x7f0c0086;
    public static int common_dimens_margin_end5 = 0x7f0c0087;
    public static int common_dimens_margin_end50 = 0x7f0c0088;
    public static int common_dimens_margin_end54 = 0x7f0c0089;
    public static int common_dimens_margin_end55 = 0x7f0c008a;
    public static int common_dimens_margin_end6 = 0x7f0c008b;
    public static int common_dimens_margin_end68 = 0x7f0c008c;
    public static int common_dimens_margin_end7 = 0x7f0c008d;
    public static int common_dimens_margin_end8 = 0x7f0c008e;
    public static int common_dimens_margin_end9 = 0x7f0c008f;
    /**
     * The start margins come right after end9 (0x8f), with start1 at 0x90, because "end" sorts
     * before "start". Their suffix set differs from the end list (for example start42 exists and
     * end42 does not), so the gap between a start ID and its end ID is not fixed. The gap is 0x2b
     * for suffix 1 (0x90 minus 0x65) but 0x2e for suffix 9 (0xbd minus 0x8f).
     */
    public static int common_dimens_margin_start1 = 0x7f0c0090;
    public static int common_dimens_margin_start10 = 0x7f0c0091;
    public static int common_dimens_margin_start11 = 0x7f0c0092;
    public static int common_dimens_margin_start12 = 0x7f0c0093;
    public static int common_dimens_margin_start13 = 0x7f0c0094;
    public static int common_dimens_margin_start14 = 0x7f0c0095;
    public static int common_dimens_margin_start15 = 0x7f0c0096;
    public static int common_dimens_margin_start16 = 0x7f0c0097;
    public static int common_dimens_margin_start17 = 0x7f0c0098;
    public static int common_dimens_margin_start18 = 0x7f0c0099;
    public static int common_dimens_margin_start19 = 0x7f0c009a;
    public static int common_dimens_margin_start2 = 0x7f0c009b;
    public static int common_dimens_margin_start20 = 0x7f0c009c;
    public static int common_dimens_margin_start21 = 0x7f0c009d;
    public static int common_dimens_margin_start22 = 0x7f0c009e;
    public static int common_dimens_margin_start23 = 0x7f0c009f;
    public static int common_dimens_margin_start24 = 0x7f0c00a0;
    public static int common_dimens_margin_start25 = 0x7f0c00a1;
    public static int common_dimens_margin_start26 = 0x7f0c00a2;
    public static int common_dimens_margin_start27 = 0x7f0c00a3;
    public static int common_dimens_margin_start28 = 0x7f0c00a4;
    public static int common_dimens_margin_start29 = 0x7f0c00a5;
    public static int common_dimens_margin_start3 = 0x7f0c00a6;
    public static int common_dimens_margin_start30 = 0x7f0c00a7;
    public static int common_dimens_margin_start31 = 0x7f0c00a8;
    public static int common_dimens_margin_start32 = 0x7f0c00a9;
    public static int common_dimens_margin_start33 = 0x7f0c00aa;
    public static int common_dimens_margin_start34 = 0x7f0c00ab;
    public static int common_dimens_margin_start35 = 0x7f0c00ac;
    public static int common_dimens_margin_start36 = 0x7f0c00ad;
    public static int common_dimens_margin_start37 = 0x7f0c00ae;
    public static int common_dimens_margin_start4 = 0x7f0c00af;
    /**
     * start42 sits between start4 (0xaf) and start48 (0xb1), again by text order. A suffix that
     * only one of the two margin lists has shifts every later entry in that list relative to the
     * other list.
     */
    public static int common_dimens_margin_start42 = 0x7f0c00b0;
    public static int common_dimens_margin_start48 = 0x7f0c00b1;
    public static int common_dimens_margin_start5 = 0x7f0c00b2;
    public static int common_dimens_margin_start50 = 0x7f0c00b3;
    public static int common_dimens_margin_start55 = 0x7f0c00b4;
    public static int common_dimens_margin_start6 = 0x7f0c00b5;
    public static int common_dimens_margin_start66 = 0x7f0c00b6;
    public static int common_dimens_margin_start7 = 0x7f0c00b7;
    public static int common_dimens_margin_start72 = 0x7f0c00b8;
    public static int common_dimens_margin_start73 = 0x7f0c00b9;
    public static int common_dimens_margin_start76 = 0x7f0c00ba;
    public static int common_dimens_margin_start77 = 0x7f0c00bb;
    public static int common_dimens_margin_start8 = 0x7f0c00bc;
    public static int common_dimens_margin_start9 = 0x7f0c00bd;
    /**
     * The padding group follows all margin entries because "margin" sorts before "padding".
     * padding_end covers exactly the suffixes 1 to 37, which is 37 entries running from 0xbe to
     * 0xe2 (0xe2 minus 0xbe is 0x24, or 36, plus one).
     */
    public static int common_dimens_padding_end1 = 0x7f0c00be;
    public static int common_dimens_padding_end10 = 0x7f0c00bf;
    public static int common_dimens_padding_end11 = 0x7f0c00c0;
    public static int common_dimens_padding_end12 = 0x7f0c00c1;
    public static int common_dimens_padding_end13 = 0x7f0c00c2;
    public static int common_dimens_padding_end14 = 0x7f0c00c3;
    public static int common_dimens_padding_end15 = 0x7f0c00c4;
    public static int common_dimens_padding_end16 = 0x7f0c00c5;
    public static int common_dimens_padding_end17 = 0x7f0c00c6;
    public static int common_dimens_padding_end18 = 0x7f0c00c7;
    public static int common_dimens_padding_end19 = 0x7f0c00c8;
    public static int common_dimens_padding_end2 = 0x7f0c00c9;
    public static int common_dimens_padding_end20 = 0x7f0c00ca;
    public static int common_dimens_padding_end21 = 0x7f0c00cb;
    public static int common_dimens_padding_end22 = 0x7f0c00cc;
    public static int common_dimens_padding_end23 = 0x7f0c00cd;
    public static int common_dimens_padding_end24 = 0x7f0c00ce;
    public static int common_dimens_padding_end25 = 0x7f0c00cf;
    public static int common_dimens_padding_end26 = 0x7f0c00d0;
    public static int common_dimens_padding_end27 = 0x7f0c00d1;
    public static int common_dimens_padding_end28 = 0x7f0c00d2;
    public static int common_dimens_padding_end29 = 0x7f0c00d3;
    public static int common_dimens_padding_end3 = 0x7f0c00d4;
    public static int common_dimens_padding_end30 = 0x7f0c00d5;
    public static int common_dimens_padding_end31 = 0x7f0c00d6;
    public static int common_dimens_padding_end32 = 0x7f0c00d7;
    public static int common_dimens_padding_end33 = 0x7f0c00d8;
    public static int common_dimens_padding_end34 = 0x7f0c00d9;
    public static int common_dimens_padding_end35 = 0x7f0c00da;
    public static int common_dimens_padding_end36 = 0x7f0c00db;
    public static int common_dimens_padding_end37 = 0x7f0c00dc;
    public static int common_dimens_padding_end4 = 0x7f0c00dd;
    public static int common_dimens_padding_end5 = 0x7f0c00de;
    public static int common_dimens_padding_end6 = 0x7f0c00df;
    public static int common_dimens_padding_end7 = 0x7f0c00e0;
    public static int common_dimens_padding_end8 = 0x7f0c00e1;
    public static int common_dimens_padding_end9 = 0x7f0c00e2;
    /**
     * padding_start has the same 1 to 37 suffix set as padding_end. Because of that, each
     * padding_start ID is exactly 0x25 above its padding_end partner: 0xe3 against 0xbe for suffix
     * 1, and 0x107 against 0xe2 for suffix 9. The offset holds only while both lists keep
     * identical suffixes.
     */
    public static int common_dimens_padding_start1 = 0x7f0c00e3;
    public static int common_dimens_padding_start10 = 0x7f0c00e4;
    public static int common_dimens_padding_start11 = 0x7f0c00e5;
    public static int common_dimens_padding_start12 = 0x7f0c00e6;
    public static int common_dimens_padding_start13 = 0x7f0c00e7;
    public static int common_dimens_padding_start14 = 0x7f0c00e8;
    public static int common_dimens_padding_start15 = 0x7f0c00e9;
    public static int common_dimens_padding_start16 = 0x7f0c00ea;
    public static int common_dimens_padding_start17 = 0x7f0c00eb;
    public static int common_dimens_padding_start18 = 0x7f0c00ec;
    public static int common_dimens_padding_start19 = 0x7f0c00ed;
    public static int common_dimens_padding_start2 = 0x7f0c00ee;
    public static int common_dimens_padding_start20 = 0x7f0c00ef;
    public static int common_dimens_padding_start21 = 0x7f0c00f0;
    public static int common_dimens_padding_start22 = 0x7f0c00f1;
    public static int common_dimens_padding_start23 = 0x7f0c00f2;
    public static int common_dimens_padding_start24 = 0x7f0c00f3;
    public static int common_dimens_padding_start25 = 0x7f0c00f4;
    public static int common_dimens_padding_start26 = 0x7f0c00f5;
    public static int common_dimens_padding_start27 = 0x7f0c00f6;
    public static int common_dimens_padding_start28 = 0x7f0c00f7;
    public static int common_dimens_padding_start29 = 0x7f0c00f8;
    public static int common_dimens_padding_start3 = 0x7f0c00f9;
    public static int common_dimens_padding_start30 = 0x7f0c00fa;
    public static int common_dimens_padding_start31 = 0x7f0c00fb;
    public static int common_dimens_padding_start32 = 0x7f0c00fc;
    public static int common_dimens_padding_start33 = 0x7f0c00fd;
    public static int common_dimens_padding_start34 = 0x7f0c00fe;
    public static int common_dimens_padding_start35 = 0x7f0c00ff;
    /**
     * Here the entry index moves from 0xff (start35) to 0x100 (start36). The carry stays inside
     * the low 16 bits, which can count up to 0xffff, so the 0x0c type byte and the 0x7f package
     * byte are unchanged.
     */
    public static int common_dimens_padding_start36 = 0x7f0c0100;
    public static int common_dimens_padding_start37 = 0x7f0c0101;
    public static int common_dimens_padding_start4 = 0x7f0c0102;
    public static int common_dimens_padding_start5 = 0x7f0c0103;
    public static int common_dimens_padding_start6 = 0x7f0c0104;
    public static int common_dimens_padding_start7 = 0x7f0c0105;
    public static int common_dimens_padding_start8 = 0x7f0c0106;
    public static int common_dimens_padding_start9 = 0x7f0c0107;
    /**
     * The feed and poster margin entries follow every common_dimens entry because 'd' sorts before
     * 'f' and 'v'. Their IDs continue the single run from 0x108 to 0x10b without a gap.
     */
    public static int common_feed_card_bottom_margin = 0x7f0c0108;
    public static int common_feed_card_margin = 0x7f0c0109;
    public static int common_feed_title_card_margin = 0x7f0c010a;
    public static int common_video_poster_card_margin = 0x7f0c010b;
    public static int content_music_expand_list_child_item_icon = 0x7f0c010c;
    public static int external_gp_rate_guide_layout = 0x7f0c010d;
    public static int feed_progress_dialog_fragment_message = 0x7f0c010e;
    public static int feed_progress_dialog_fragment_progress = 0x7f0c010f;
    public static int share_discover_request_bt_permission_popup_textview = 0x7f0c0110;
    /**
     * This is the last entry, at index 0x111 (273). Counting from index 0, that makes 274 style
     * fields in all. Its name differs from Widget_Compat_NotificationActionContainer and the other
     * Widget entries by letter case and spelling alone. Java names are case-sensitive, so it is a
     * separate field with its own ID (0x111), not an alias of any of them.
     */
    public static int widget_switch_button = 0x7f0c0111;
}
