package android.support.transition;

/**
 * Holds only constants.
 */
public final class TransitionIds {

    /**
     * Shared names hold the same values as ResourceIds.Id, so both classes refer to one resource.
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
        public static final int ghost_view = 2131296369;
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
        public static final int parent_matrix = 2131296464;
        public static final int right_icon = 2131296479;
        public static final int right_side = 2131296480;
        public static final int save_image_matrix = 2131296510;
        public static final int save_non_transition_alpha = 2131296511;
        public static final int save_scale_type = 2131296512;
        public static final int text = 2131296562;
        public static final int text2 = 2131296563;
        public static final int time = 2131296572;
        public static final int title = 2131296573;
        /**
         * Ids from ghost_view onward appear only here, not in ResourceIds.Id.
         */
        public static final int transition_current_scene = 2131296583;
        public static final int transition_layout_save = 2131296584;
        public static final int transition_position = 2131296585;
        public static final int transition_scene_layoutid_cache = 2131296586;
        public static final int transition_transform = 2131296587;

        /**
         * Tag ids must match ResourceIds.Id to point at the same tag.
         */
        public static final int tag_transition_group = 2131296559;
        public static final int tag_unhandled_key_event_manager = 2131296560;
        public static final int tag_unhandled_key_listeners = 2131296561;
    }
}
