/*
 * Pairs tables of resource attribute IDs with index fields. Each int array lists the attribute IDs
 * for one styled element. Each int field is a position within the array whose name forms its
 * prefix. A caller hands an array to obtainStyledAttributes and reads the returned TypedArray with
 * the matching index field. The static block gives every index field its value, and an index means
 * nothing outside its own array.
 */
package com.gallavik.xdrop;

/**
 * The fields are plain static ints, not constants, so their values come from the static block
 * below rather than from the declarations.
 */
public final class R$styleable {
    /**
     * Capability_queryPatterns and Capability_shortcutMatchRequired index the two-element
     * Capability array, at 0 and 1 respectively.
     */
    public static int Capability_queryPatterns;
    public static int Capability_shortcutMatchRequired;
    /**
     * The eight CircularProgressBar indices cover 0 through 7, with cpbStyle at 0, matching the
     * array's eight entries. For example, cpb_color is 1 and selects 2130837514.
     */
    public static int CircularProgressBar_cpbStyle;
    public static int CircularProgressBar_cpb_color;
    public static int CircularProgressBar_cpb_colors;
    public static int CircularProgressBar_cpb_max_sweep_angle;
    public static int CircularProgressBar_cpb_min_sweep_angle;
    public static int CircularProgressBar_cpb_rotation_speed;
    public static int CircularProgressBar_cpb_stroke_width;
    public static int CircularProgressBar_cpb_sweep_speed;
    /**
     * ColorStateListItem indices run from 0 to 4 over a five-entry array. android_color takes 0
     * and so reads 16843173, the same value that opens GradientColorItem.
     */
    public static int ColorStateListItem_alpha;
    public static int ColorStateListItem_android_alpha;
    public static int ColorStateListItem_android_color;
    public static int ColorStateListItem_android_lStar;
    public static int ColorStateListItem_lStar;
    /**
     * The CoordinatorLayout_Layout fields index their own seven-entry array (0 to 6). This is
     * separate from the two-entry CoordinatorLayout array, which keylines (0) and
     * statusBarBackground (1) index.
     */
    public static int CoordinatorLayout_Layout_android_layout_gravity;
    public static int CoordinatorLayout_Layout_layout_anchor;
    public static int CoordinatorLayout_Layout_layout_anchorGravity;
    public static int CoordinatorLayout_Layout_layout_behavior;
    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges;
    public static int CoordinatorLayout_Layout_layout_insetEdge;
    public static int CoordinatorLayout_Layout_layout_keyline;
    public static int CoordinatorLayout_keylines;
    public static int CoordinatorLayout_statusBarBackground;
    /**
     * FontFamilyFont has ten indices: the five android_ ones take 0 to 4 and the unprefixed ones
     * take 5 to 9. So fontWeight (8) and android_fontWeight (1) point at different IDs.
     */
    public static int FontFamilyFont_android_font;
    public static int FontFamilyFont_android_fontStyle;
    public static int FontFamilyFont_android_fontVariationSettings;
    public static int FontFamilyFont_android_fontWeight;
    public static int FontFamilyFont_android_ttcIndex;
    public static int FontFamilyFont_font;
    public static int FontFamilyFont_fontStyle;
    public static int FontFamilyFont_fontVariationSettings;
    public static int FontFamilyFont_fontWeight;
    public static int FontFamilyFont_ttcIndex;
    /**
     * FontFamily indices 0 to 6 follow declaration order, one per entry of the seven-element
     * FontFamily array.
     */
    public static int FontFamily_fontProviderAuthority;
    public static int FontFamily_fontProviderCerts;
    public static int FontFamily_fontProviderFetchStrategy;
    public static int FontFamily_fontProviderFetchTimeout;
    public static int FontFamily_fontProviderPackage;
    public static int FontFamily_fontProviderQuery;
    public static int FontFamily_fontProviderSystemFontFamily;
    /**
     * GifTextureView and GifView each pair two indices, 0 and 1, with a two-element array of their
     * own.
     */
    public static int GifTextureView_gifSource;
    public static int GifTextureView_isOpaque;
    public static int GifView_freezesAnimation;
    public static int GifView_loopCount;
    /**
     * GradientColorItem uses index 0 for android_color and 1 for android_offset.
     */
    public static int GradientColorItem_android_color;
    public static int GradientColorItem_android_offset;
    /**
     * GradientColor spans twelve indices, 0 to 11. The declarations here are alphabetical but the
     * values are not: centerColor is 7 while startColor is 0.
     */
    public static int GradientColor_android_centerColor;
    public static int GradientColor_android_centerX;
    public static int GradientColor_android_centerY;
    public static int GradientColor_android_endColor;
    public static int GradientColor_android_endX;
    public static int GradientColor_android_endY;
    public static int GradientColor_android_gradientRadius;
    public static int GradientColor_android_startColor;
    public static int GradientColor_android_startX;
    public static int GradientColor_android_startY;
    public static int GradientColor_android_tileMode;
    public static int GradientColor_android_type;
    /**
     * RatioRoundFrame indices follow declaration order from 0 to 5, so rect_radio at 3 selects
     * 2130837598.
     */
    public static int RatioRoundFrame_bottomLeftRadius;
    public static int RatioRoundFrame_bottomRightRadius;
    public static int RatioRoundFrame_radius;
    public static int RatioRoundFrame_rect_radio;
    public static int RatioRoundFrame_topLeftRadius;
    public static int RatioRoundFrame_topRightRadius;
    /**
     * RecyclerView gives android_orientation index 0 even though android_clipToPadding is declared
     * first. Indices 0 to 11 cover its twelve entries.
     */
    public static int RecyclerView_android_clipToPadding;
    public static int RecyclerView_android_descendantFocusability;
    public static int RecyclerView_android_orientation;
    public static int RecyclerView_fastScrollEnabled;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable;
    public static int RecyclerView_fastScrollVerticalThumbDrawable;
    public static int RecyclerView_fastScrollVerticalTrackDrawable;
    public static int RecyclerView_layoutManager;
    public static int RecyclerView_reverseLayout;
    public static int RecyclerView_spanCount;
    public static int RecyclerView_stackFromEnd;
    /**
     * SandBoxView has the largest table: 34 indices, from qrcv_animTime at 0 to qrcv_verticalBias
     * at 33, each in declaration order.
     */
    public static int SandBoxView_qrcv_animTime;
    public static int SandBoxView_qrcv_barCodeTipText;
    public static int SandBoxView_qrcv_barcodeRectHeight;
    public static int SandBoxView_qrcv_borderColor;
    public static int SandBoxView_qrcv_borderSize;
    public static int SandBoxView_qrcv_cornerColor;
    public static int SandBoxView_qrcv_cornerDisplayType;
    public static int SandBoxView_qrcv_cornerLength;
    public static int SandBoxView_qrcv_cornerSize;
    public static int SandBoxView_qrcv_customGridScanLineDrawable;
    public static int SandBoxView_qrcv_customScanLineDrawable;
    public static int SandBoxView_qrcv_isAutoZoom;
    public static int SandBoxView_qrcv_isBarcode;
    public static int SandBoxView_qrcv_isOnlyDecodeScanBoxArea;
    public static int SandBoxView_qrcv_isScanLineReverse;
    public static int SandBoxView_qrcv_isShowDefaultGridScanLineDrawable;
    public static int SandBoxView_qrcv_isShowDefaultScanLineDrawable;
    public static int SandBoxView_qrcv_isShowLocationPoint;
    public static int SandBoxView_qrcv_isShowTipBackground;
    public static int SandBoxView_qrcv_isShowTipTextAsSingleLine;
    public static int SandBoxView_qrcv_isTipTextBelowRect;
    public static int SandBoxView_qrcv_maskColor;
    public static int SandBoxView_qrcv_qrCodeTipText;
    public static int SandBoxView_qrcv_rectWidth;
    public static int SandBoxView_qrcv_scanLineColor;
    public static int SandBoxView_qrcv_scanLineMargin;
    public static int SandBoxView_qrcv_scanLineSize;
    public static int SandBoxView_qrcv_tipBackgroundColor;
    public static int SandBoxView_qrcv_tipTextColor;
    public static int SandBoxView_qrcv_tipTextMargin;
    public static int SandBoxView_qrcv_tipTextSize;
    public static int SandBoxView_qrcv_toolbarHeight;
    public static int SandBoxView_qrcv_topOffset;
    public static int SandBoxView_qrcv_verticalBias;
    /**
     * SlidingTabLayout maps indicator_bottom to 0 and tab_padding to 1. SwitchButton has a single
     * entry, reached through switchThumb at 0.
     */
    public static int SlidingTabLayout_indicator_bottom;
    public static int SlidingTabLayout_tab_padding;
    public static int SwitchButton_switchThumb;
    /**
     * ViewfinderView_corner_color is declared first and assigned 0. The other nine fields take 1
     * to 9 in declaration order.
     */
    public static int ViewfinderView_corner_color;
    public static int ViewfinderView_frame_color;
    public static int ViewfinderView_label_text;
    public static int ViewfinderView_label_text_color;
    public static int ViewfinderView_label_text_margin_top;
    public static int ViewfinderView_label_text_size;
    public static int ViewfinderView_laser_color;
    public static int ViewfinderView_mask_color;
    public static int ViewfinderView_result_color;
    public static int ViewfinderView_result_point_color;
    /**
     * WheelProgress indices are assigned out of declaration order in the static block, but
     * together they still cover 0 to 9, each exactly once.
     */
    public static int WheelProgress_barColor;
    public static int WheelProgress_barSpinCycleTime;
    public static int WheelProgress_barWidth;
    public static int WheelProgress_circleRadius;
    public static int WheelProgress_fillRadius;
    public static int WheelProgress_linearProgress;
    public static int WheelProgress_progressIndeterminate;
    public static int WheelProgress_rimColor;
    public static int WheelProgress_rimWidth;
    public static int WheelProgress_spinSpeed;
    /**
     * Within every array below the IDs appear in ascending order, and each index field above must
     * stay below the length of the array named by its prefix.
     */
    public static int[] Capability = {2130837596, 2130837605};
    public static int[] CircularProgressBar = {2130837513, 2130837514, 2130837515, 2130837516, 2130837517, 2130837518, 2130837519, 2130837520};
    /**
     * The first three entries are smaller than the last two. The android_-prefixed fields (0, 1,
     * 2) read those three; alpha (3) and lStar (4) read the larger ones.
     */
    public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130837504, 2130837544};
    public static int[] CoordinatorLayout = {2130837543, 2130837609};
    /**
     * Position 0 holds the one smaller ID, which android_layout_gravity reads. Positions 1 to 6
     * are read by the layout_ fields.
     */
    public static int[] CoordinatorLayout_Layout = {16842931, 2130837551, 2130837552, 2130837553, 2130837554, 2130837555, 2130837556};
    public static int[] FontFamily = {2130837528, 2130837529, 2130837530, 2130837531, 2130837532, 2130837533, 2130837534};
    /**
     * The same split appears here: positions 0 to 4 hold the smaller IDs read by the android_
     * fields, and 5 to 9 the larger ones.
     */
    public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837527, 2130837535, 2130837536, 2130837537, 2130837614};
    public static int[] GifTextureView = {2130837540, 2130837542};
    public static int[] GifView = {2130837539, 2130837558};
    /**
     * Every entry here is below 2130837504, and every GradientColor index field carries the
     * android_ prefix.
     */
    public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] GradientColorItem = {16843173, 16844052};
    public static int[] RatioRoundFrame = {2130837508, 2130837509, 2130837597, 2130837598, 2130837612, 2130837613};
    public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130837521, 2130837522, 2130837523, 2130837524, 2130837525, 2130837550, 2130837602, 2130837606, 2130837608};
    /**
     * These 34 IDs are consecutive, from 2130837562 up to 2130837595, so each SandBoxView index
     * equals its ID minus 2130837562. For example, qrcv_maskColor (21) selects 2130837583.
     */
    public static int[] SandBoxView = {2130837562, 2130837563, 2130837564, 2130837565, 2130837566, 2130837567, 2130837568, 2130837569, 2130837570, 2130837571, 2130837572, 2130837573, 2130837574, 2130837575, 2130837576, 2130837577, 2130837578, 2130837579, 2130837580, 2130837581, 2130837582, 2130837583, 2130837584, 2130837585, 2130837586, 2130837587, 2130837588, 2130837589, 2130837590, 2130837591, 2130837592, 2130837593, 2130837594, 2130837595};
    public static int[] SlidingTabLayout = {2130837541, 2130837611};
    /**
     * SwitchButton holds one ID, so SwitchButton_switchThumb has to stay 0.
     */
    public static int[] SwitchButton = {2130837610};
    public static int[] ViewfinderView = {2130837512, 2130837538, 2130837545, 2130837546, 2130837547, 2130837548, 2130837549, 2130837559, 2130837600, 2130837601};
    /**
     * WheelProgress has ten IDs; for example, barSpinCycleTime at index 1 selects 2130837506.
     */
    public static int[] WheelProgress = {2130837505, 2130837506, 2130837507, 2130837510, 2130837526, 2130837557, 2130837561, 2130837603, 2130837604, 2130837607};

    static {
        // The assignments are grouped by prefix but not sorted, and a few zero indices for
        // different tables come first. No assignment reads another field, so the order of these
        // lines has no effect.
        GradientColor_android_startColor = 0;
        ColorStateListItem_android_color = 0;
        CoordinatorLayout_keylines = 0;
        CoordinatorLayout_Layout_android_layout_gravity = 0;
        // Capability_shortcutMatchRequired is set before Capability_queryPatterns, which is
        // harmless since each value is independent.
        Capability_shortcutMatchRequired = 1;
        Capability_queryPatterns = 0;
        CircularProgressBar_cpb_color = 1;
        CircularProgressBar_cpb_colors = 2;
        CircularProgressBar_cpb_max_sweep_angle = 3;
        CircularProgressBar_cpb_min_sweep_angle = 4;
        CircularProgressBar_cpb_rotation_speed = 5;
        CircularProgressBar_cpb_stroke_width = 6;
        CircularProgressBar_cpb_sweep_speed = 7;
        CircularProgressBar_cpbStyle = 0;
        ColorStateListItem_android_alpha = 1;
        ColorStateListItem_android_lStar = 2;
        ColorStateListItem_alpha = 3;
        ColorStateListItem_lStar = 4;
        CoordinatorLayout_statusBarBackground = 1;
        CoordinatorLayout_Layout_layout_anchor = 1;
        CoordinatorLayout_Layout_layout_anchorGravity = 2;
        CoordinatorLayout_Layout_layout_behavior = 3;
        CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        CoordinatorLayout_Layout_layout_insetEdge = 5;
        CoordinatorLayout_Layout_layout_keyline = 6;
        FontFamily_fontProviderAuthority = 0;
        FontFamily_fontProviderCerts = 1;
        FontFamily_fontProviderFetchStrategy = 2;
        FontFamily_fontProviderFetchTimeout = 3;
        FontFamily_fontProviderPackage = 4;
        FontFamily_fontProviderQuery = 5;
        FontFamily_fontProviderSystemFontFamily = 6;
        FontFamilyFont_android_font = 0;
        FontFamilyFont_android_fontWeight = 1;
        FontFamilyFont_android_fontStyle = 2;
        FontFamilyFont_android_ttcIndex = 3;
        FontFamilyFont_android_fontVariationSettings = 4;
        FontFamilyFont_font = 5;
        FontFamilyFont_fontStyle = 6;
        FontFamilyFont_fontVariationSettings = 7;
        FontFamilyFont_fontWeight = 8;
        FontFamilyFont_ttcIndex = 9;
        GifTextureView_gifSource = 0;
        GifTextureView_isOpaque = 1;
        GifView_freezesAnimation = 0;
        GifView_loopCount = 1;
        GradientColor_android_endColor = 1;
        GradientColor_android_type = 2;
        GradientColor_android_centerX = 3;
        GradientColor_android_centerY = 4;
        GradientColor_android_gradientRadius = 5;
        GradientColor_android_tileMode = 6;
        GradientColor_android_centerColor = 7;
        GradientColor_android_startX = 8;
        GradientColor_android_startY = 9;
        GradientColor_android_endX = 10;
        GradientColor_android_endY = 11;
        GradientColorItem_android_offset = 1;
        RatioRoundFrame_bottomLeftRadius = 0;
        RatioRoundFrame_bottomRightRadius = 1;
        RatioRoundFrame_radius = 2;
        RatioRoundFrame_rect_radio = 3;
        RatioRoundFrame_topLeftRadius = 4;
        RatioRoundFrame_topRightRadius = 5;
        RecyclerView_android_orientation = 0;
        RecyclerView_android_clipToPadding = 1;
        RecyclerView_android_descendantFocusability = 2;
        RecyclerView_fastScrollEnabled = 3;
        RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        RecyclerView_fastScrollVerticalThumbDrawable = 6;
        RecyclerView_fastScrollVerticalTrackDrawable = 7;
        RecyclerView_layoutManager = 8;
        RecyclerView_reverseLayout = 9;
        RecyclerView_spanCount = 10;
        RecyclerView_stackFromEnd = 11;
        SandBoxView_qrcv_animTime = 0;
        SandBoxView_qrcv_barCodeTipText = 1;
        SandBoxView_qrcv_barcodeRectHeight = 2;
        SandBoxView_qrcv_borderColor = 3;
        SandBoxView_qrcv_borderSize = 4;
        SandBoxView_qrcv_cornerColor = 5;
        SandBoxView_qrcv_cornerDisplayType = 6;
        SandBoxView_qrcv_cornerLength = 7;
        SandBoxView_qrcv_cornerSize = 8;
        SandBoxView_qrcv_customGridScanLineDrawable = 9;
        SandBoxView_qrcv_customScanLineDrawable = 10;
        SandBoxView_qrcv_isAutoZoom = 11;
        SandBoxView_qrcv_isBarcode = 12;
        SandBoxView_qrcv_isOnlyDecodeScanBoxArea = 13;
        SandBoxView_qrcv_isScanLineReverse = 14;
        SandBoxView_qrcv_isShowDefaultGridScanLineDrawable = 15;
        SandBoxView_qrcv_isShowDefaultScanLineDrawable = 16;
        SandBoxView_qrcv_isShowLocationPoint = 17;
        SandBoxView_qrcv_isShowTipBackground = 18;
        SandBoxView_qrcv_isShowTipTextAsSingleLine = 19;
        SandBoxView_qrcv_isTipTextBelowRect = 20;
        SandBoxView_qrcv_maskColor = 21;
        SandBoxView_qrcv_qrCodeTipText = 22;
        SandBoxView_qrcv_rectWidth = 23;
        SandBoxView_qrcv_scanLineColor = 24;
        SandBoxView_qrcv_scanLineMargin = 25;
        SandBoxView_qrcv_scanLineSize = 26;
        SandBoxView_qrcv_tipBackgroundColor = 27;
        SandBoxView_qrcv_tipTextColor = 28;
        SandBoxView_qrcv_tipTextMargin = 29;
        SandBoxView_qrcv_tipTextSize = 30;
        SandBoxView_qrcv_toolbarHeight = 31;
        SandBoxView_qrcv_topOffset = 32;
        SandBoxView_qrcv_verticalBias = 33;
        SlidingTabLayout_indicator_bottom = 0;
        SlidingTabLayout_tab_padding = 1;
        SwitchButton_switchThumb = 0;
        ViewfinderView_frame_color = 1;
        ViewfinderView_label_text = 2;
        ViewfinderView_label_text_color = 3;
        ViewfinderView_label_text_margin_top = 4;
        ViewfinderView_label_text_size = 5;
        ViewfinderView_laser_color = 6;
        ViewfinderView_mask_color = 7;
        ViewfinderView_result_color = 8;
        ViewfinderView_result_point_color = 9;
        // corner_color gets 0 after the other ViewfinderView fields, filling the slot below
        // frame_color.
        ViewfinderView_corner_color = 0;
        // Sorted by value, these are barColor 0, barSpinCycleTime 1, barWidth 2, circleRadius 3,
        // fillRadius 4, linearProgress 5, progressIndeterminate 6, rimColor 7, rimWidth 8 and
        // spinSpeed 9, which is alphabetical order.
        WheelProgress_barColor = 0;
        WheelProgress_barWidth = 2;
        WheelProgress_rimColor = 7;
        WheelProgress_rimWidth = 8;
        WheelProgress_spinSpeed = 9;
        WheelProgress_linearProgress = 5;
        WheelProgress_circleRadius = 3;
        WheelProgress_fillRadius = 4;
        WheelProgress_barSpinCycleTime = 1;
        WheelProgress_progressIndeterminate = 6;
    }
}
