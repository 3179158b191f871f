/*
 * Holds integer resource ids and attribute index tables as constants, grouped by kind into nested
 * classes. Id holds view and tag ids, and Attr holds attribute ids. Styleable builds ordered
 * arrays that mix framework android.R.attr ids with Attr entries, and gives each array entry an
 * int naming its position. The only shared state is these static values. The index constants are
 * correct only while they still match the order of their arrays.
 */
package android.support.resources;

/**
 * Groups the constants by kind. Each int field is static final, so the compiler copies its value
 * into any code that reads it, and a changed value reaches callers only after they are recompiled.
 */
public final class ResourceIds {

    /**
     * View ids, then three tag ids.
     */
    public static final class Id {
        public static final int action_container = 2131296273;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296277;
        public static final int action_text = 2131296288;
        public static final int actions = 2131296290;
        public static final int async = 2131296296;
        public static final int blocking = 2131296300;
        public static final int chronometer = 2131296318;
        public static final int forever = 2131296364;
        public static final int icon = 2131296374;
        public static final int icon_group = 2131296375;
        public static final int info = 2131296378;
        public static final int italic = 2131296382;
        public static final int line1 = 2131296419;
        public static final int line3 = 2131296420;
        public static final int normal = 2131296457;
        public static final int notification_background = 2131296458;
        public static final int notification_main_column = 2131296459;
        public static final int notification_main_column_container = 2131296460;
        public static final int right_icon = 2131296479;
        public static final int right_side = 2131296480;
        public static final int text = 2131296562;
        public static final int text2 = 2131296563;
        public static final int time = 2131296572;
        public static final int title = 2131296573;

        /**
         * The three tag ids are kept apart from the view ids above by a blank line. Their values
         * do not follow on from the view ids.
         */
        public static final int tag_transition_group = 2131296559;
        public static final int tag_unhandled_key_event_manager = 2131296560;
        public static final int tag_unhandled_key_listeners = 2131296561;
    }

    /**
     * Every entry here is referenced by at least one Styleable array below, so renaming or
     * removing one breaks those array initializers.
     */
    public static final class Attr {
        public static final int alpha = 2130968615;
        public static final int font = 2130968784;
        public static final int fontProviderAuthority = 2130968786;
        public static final int fontProviderCerts = 2130968787;
        public static final int fontProviderFetchStrategy = 2130968788;
        public static final int fontProviderFetchTimeout = 2130968789;
        public static final int fontProviderPackage = 2130968790;
        public static final int fontProviderQuery = 2130968791;
        public static final int fontStyle = 2130968792;
        public static final int fontVariationSettings = 2130968793;
        public static final int fontWeight = 2130968794;
        public static final int ttcIndex = 2130969039;
    }

    /**
     * A constant named Array_attr holds the position of attr inside the array named Array, and an
     * android_ prefix marks a framework attribute. Reordering an array without renumbering its
     * constants makes each index read a different attribute.
     */
    public static final class Styleable {
        /**
         * Index 2 is Attr.alpha, the third entry of ColorStateListItem, while
         * ColorStateListItem_android_alpha, index 1, is the framework alpha.
         */
        public static final int ColorStateListItem_alpha = 0x00000002;
        public static final int ColorStateListItem_android_alpha = 0x00000001;
        public static final int ColorStateListItem_android_color = 0x00000000;
        /**
         * The framework font attributes take indexes 0 to 4 and the Attr ones take 5 to 9, so each
         * name appears twice. For example, the framework fontWeight is at 1 and Attr.fontWeight is
         * at 8.
         */
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        /**
         * Indexes 0 to 5 follow the same order as the fontProvider entries in Attr and in the
         * FontFamily array.
         */
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int GradientColorItem_android_color = 0x00000000;
        public static final int GradientColorItem_android_offset = 0x00000001;
        /**
         * These constants are listed by name rather than by index. For example, endX is 0x0a,
         * which is 10, so it selects the eleventh element, android.R.attr.endX.
         */
        public static final int GradientColor_android_centerColor = 0x00000007;
        public static final int GradientColor_android_centerX = 0x00000003;
        public static final int GradientColor_android_centerY = 0x00000004;
        public static final int GradientColor_android_endColor = 0x00000001;
        public static final int GradientColor_android_endX = 0x0000000a;
        public static final int GradientColor_android_endY = 0x0000000b;
        public static final int GradientColor_android_gradientRadius = 0x00000005;
        public static final int GradientColor_android_startColor = 0x00000000;
        public static final int GradientColor_android_startX = 0x00000008;
        public static final int GradientColor_android_startY = 0x00000009;
        public static final int GradientColor_android_tileMode = 0x00000006;
        public static final int GradientColor_android_type = 0x00000002;

        /**
         * The order is framework color, framework alpha, then Attr.alpha, matching indexes 0, 1
         * and 2 above.
         */
        public static final int[] ColorStateListItem = new int[]{android.R.attr.color, android.R.attr.alpha, Attr.alpha};
        public static final int[] FontFamily = new int[]{
                Attr.fontProviderAuthority,
                Attr.fontProviderCerts,
                Attr.fontProviderFetchStrategy,
                Attr.fontProviderFetchTimeout,
                Attr.fontProviderPackage,
                Attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{
                android.R.attr.font,
                android.R.attr.fontWeight,
                android.R.attr.fontStyle,
                android.R.attr.ttcIndex,
                android.R.attr.fontVariationSettings,
                Attr.font,
                Attr.fontStyle,
                Attr.fontVariationSettings,
                Attr.fontWeight,
                Attr.ttcIndex};
        /**
         * There are twelve entries, all of them framework attributes, at positions 0 to 11 as
         * given by the GradientColor constants.
         */
        public static final int[] GradientColor = new int[]{
                android.R.attr.startColor,
                android.R.attr.endColor,
                android.R.attr.type,
                android.R.attr.centerX,
                android.R.attr.centerY,
                android.R.attr.gradientRadius,
                android.R.attr.tileMode,
                android.R.attr.centerColor,
                android.R.attr.startX,
                android.R.attr.startY,
                android.R.attr.endX,
                android.R.attr.endY};
        /**
         * Only two entries, color at 0 and offset at 1.
         */
        public static final int[] GradientColorItem = new int[]{
                android.R.attr.color,
                android.R.attr.offset};
    }
}
