/*
 * Holds fixed int identifiers in three nested holders, IdRes, LayoutRes and DrawableRes, which
 * callers read as static fields; the classes have no methods and no state besides these values.
 * Most fields get their value from a constant initializer, but each holder has a few blank finals
 * (the three notification ids, push_notification and push) that a static block at the end of that
 * class fills in. Those few are set during class initialization, so other classes read them at run
 * time instead of having the number copied in when they compile. IdRes writes its values in
 * hexadecimal and the other two holders write theirs in decimal.
 */
package com.cysanor.push;

/**
 * Final and with no fields of its own, it only gives the three holders a common namespace; it
 * declares no constructor, so Java's default public one exists.
 */
public final class PushResources {

    /**
     * Entries are sorted by name, not by value: alert_btn_line (0x7f0d0113) comes before
     * alert_msg_view (0x7f0d0111) and alert_title_view (0x7f0d010f), so read the whole list when
     * checking whether a value is already in use.
     */
    public static final class IdRes {
        /**
         * The four BaseQuickAdapter_ entries take 0x7f0d0000 to 0x7f0d0003, in the same order as
         * their names.
         */
        public static final int BaseQuickAdapter_databinding_support = 0x7f0d0000;
        public static final int BaseQuickAdapter_dragging_support = 0x7f0d0001;
        public static final int BaseQuickAdapter_swiping_support = 0x7f0d0002;
        public static final int BaseQuickAdapter_viewholder_support = 0x7f0d0003;
        public static final int act_download_listview = 0x7f0d010e;
        public static final int alert_btn_line = 0x7f0d0113;
        public static final int alert_left_btn = 0x7f0d0112;
        public static final int alert_msg_view = 0x7f0d0111;
        public static final int alert_right_btn = 0x7f0d0114;
        public static final int alert_title_line_view = 0x7f0d0110;
        public static final int alert_title_view = 0x7f0d010f;
        public static final int all = 0x7f0d0029;
        public static final int basic = 0x7f0d002a;
        public static final int bevel = 0x7f0d0034;
        public static final int butt = 0x7f0d0031;
        public static final int chains = 0x7f0d002b;
        public static final int dlg_upgrade_btn_line = 0x7f0d0126;
        public static final int dlg_upgrade_description_view = 0x7f0d0124;
        public static final int dlg_upgrade_left_btn = 0x7f0d0125;
        public static final int dlg_upgrade_right_btn = 0x7f0d0127;
        public static final int dlg_upgrade_title_view = 0x7f0d0123;
        public static final int fill = 0x7f0d002f;
        public static final int item_download_btn = 0x7f0d0105;
        public static final int item_download_date_view = 0x7f0d0119;
        public static final int item_download_divider = 0x7f0d011a;
        public static final int item_download_icon_view = 0x7f0d0116;
        public static final int item_download_name_view = 0x7f0d0117;
        public static final int item_download_size_view = 0x7f0d0118;
        public static final int item_group_download_empty_view = 0x7f0d011c;
        public static final int item_group_download_title_view = 0x7f0d011b;
        public static final int iv_common_close = 0x7f0d0115;
        public static final int iv_icon = 0x7f0d000c;
        public static final int iv_loading = 0x7f0d0121;
        public static final int left = 0x7f0d002d;
        public static final int linearLayout = 0x7f0d012d;
        public static final int load_more_load_end_view = 0x7f0d01be;
        public static final int load_more_load_fail_view = 0x7f0d01bc;
        public static final int load_more_loading_view = 0x7f0d01b9;
        public static final int loading_progress = 0x7f0d01ba;
        public static final int loading_text = 0x7f0d01bb;
        public static final int miter = 0x7f0d0035;
        public static final int none = 0x7f0d002c;
        public static final int notification_background = 0x7f0d01b4;
        /**
         * Blank final, set by the static block at the end of IdRes rather than here, so it is not
         * a compile-time constant: code in other classes reads the field at run time instead of
         * inlining the number, and it cannot be used as a switch case label.
         */
        public static final int notification_icon;
        /**
         * notification_layout keeps its initializer, so it stays a compile-time constant while its
         * three notification_ neighbours do not.
         */
        public static final int notification_layout = 0x7f0d01b5;
        public static final int notification_name;
        public static final int notification_title;
        public static final int packed = 0x7f0d0027;
        public static final int parent = 0x7f0d0024;
        public static final int pb_update_progress = 0x7f0d0129;
        public static final int right = 0x7f0d002e;
        public static final int rl_loading_failure = 0x7f0d011f;
        public static final int round = 0x7f0d0032;
        public static final int sliding_layout = 0x7f0d0122;
        public static final int spread = 0x7f0d0025;
        public static final int spread_inside = 0x7f0d0028;
        public static final int square = 0x7f0d0033;
        public static final int stroke = 0x7f0d0030;
        public static final int title_bar = 0x7f0d0130;
        public static final int tv_no_result_title = 0x7f0d00d8;
        public static final int tv_prompt = 0x7f0d01bd;
        public static final int tv_reset_loading = 0x7f0d0120;
        public static final int tv_update = 0x7f0d0128;
        public static final int txt_tip = 0x7f0d001b;
        public static final int v_loading_main = 0x7f0d011d;
        public static final int v_loading_mask = 0x7f0d011e;
        public static final int wgt_download_button = 0x7f0d012a;
        public static final int wgt_download_progress = 0x7f0d012b;
        public static final int wgt_downloading_icon_view = 0x7f0d012c;
        public static final int wgt_downloading_progress = 0x7f0d012f;
        public static final int wgt_downloading_title_view = 0x7f0d012e;
        public static final int wrap = 0x7f0d0026;

        static {
            // Runs once, when IdRes is first initialized; until it finishes the three blank finals
            // read as 0, which only code running during that same initialization could observe.
            notification_icon = 0x7f0d01b6;
            notification_name = 0x7f0d01b8;
            notification_title = 0x7f0d01b7;
        }
    }

    /**
     * Values run one per name in alphabetical order from common_act_download_manager_layout
     * (2130903090) to common_wgt_title_layout (2130903104); push_notification (2130903167) and
     * quick_view_load_more (2130903168) follow after a gap.
     */
    public static final class LayoutRes {

        /**
         * Blank final like the notification ids in IdRes; its value is assigned in the static
         * block below, so it is read at run time and is not usable as a case label.
         */
        public static final int push_notification;

        public static final int common_act_download_manager_layout = 2130903090;
        public static final int common_dlg_alert_dialog_layout = 2130903091;
        public static final int common_dlg_button_close_layout = 2130903092;
        public static final int common_item_child_download_manager_layout = 2130903093;
        public static final int common_item_group_download_manager_layout = 2130903094;
        public static final int common_loading_layout = 2130903095;
        public static final int common_loading_no_result = 2130903096;
        public static final int common_new_loading_layout = 2130903097;
        public static final int common_sliding_close_layout = 2130903098;
        public static final int common_toast_layout = 2130903099;
        public static final int common_update_app_dialog_layout = 2130903100;
        public static final int common_update_app_force_dialog_layout = 2130903101;
        public static final int common_wgt_download_btn = 2130903102;
        public static final int common_wgt_download_notification_layout = 2130903103;
        public static final int common_wgt_title_layout = 2130903104;
        public static final int quick_view_load_more = 2130903168;

        static {
            // Assigned during LayoutRes initialization; the value is one below
            // quick_view_load_more, so the two stay adjacent.
            push_notification = 2130903167;
        }
    }

    /**
     * Declared in two groups: push and logo first, then an alphabetical block starting at
     * bg_loading_no_result_btn whose values rise with the names but skip ranges, for example from
     * common_toast_bg (2130837656) to icon_common_loading_1 (2130837700).
     */
    public static final class DrawableRes {

        /**
         * Blank final, assigned in the static block at the end of DrawableRes, so unlike the
         * fields below it is not a compile-time constant.
         */
        public static final int push;
        /**
         * Has a constant initializer, so unlike push it is inlined into other classes when they
         * compile and can serve as a switch case label.
         */
        public static final int logo =  2130837825;


        public static final int bg_loading_no_result_btn = 2130837611;
        public static final int bg_search_input = 2130837620;
        public static final int common_ad_app_default = 2130837632;
        public static final int common_ad_download_history = 2130837633;
        public static final int common_anim_loading = 2130837634;
        public static final int common_bg_download_progress = 2130837635;
        public static final int common_bg_downloading_noti_progress = 2130837636;
        public static final int common_bg_index_header = 2130837637;
        public static final int common_bg_index_theme_title = 2130837638;
        public static final int common_bg_theme_title = 2130837639;
        public static final int common_book_category_cursor = 2130837640;
        public static final int common_dialog_button_bg_selector = 2130837641;
        public static final int common_drvider = 2130837642;
        public static final int common_icon_back_nor = 2130837643;
        public static final int common_icon_back_prs = 2130837644;
        public static final int common_icon_download_group = 2130837645;
        public static final int common_icon_loading = 2130837646;
        public static final int common_index_icon_right_nor = 2130837647;
        public static final int common_index_icon_right_prs = 2130837648;
        public static final int common_loading = 2130837649;
        public static final int common_progress_bg = 2130837650;
        public static final int common_selector_bg_download_btn = 2130837651;
        public static final int common_selector_icon_back = 2130837652;
        public static final int common_selector_index_icon_right = 2130837653;
        public static final int common_selector_list = 2130837654;
        public static final int common_sign_in_close = 2130837655;
        public static final int common_toast_bg = 2130837656;
        /**
         * Values rise in string order of the names, not numeric order: _1 is 2130837700, _10 is
         * 2130837701 and _2 is 2130837711. Building a frame list by ascending value therefore
         * gives 1, 10, 11 … 19, 2, 20 …; order frames by the number in the name instead.
         */
        public static final int icon_common_loading_1 = 2130837700;
        public static final int icon_common_loading_10 = 2130837701;
        public static final int icon_common_loading_11 = 2130837702;
        public static final int icon_common_loading_12 = 2130837703;
        public static final int icon_common_loading_13 = 2130837704;
        public static final int icon_common_loading_14 = 2130837705;
        public static final int icon_common_loading_15 = 2130837706;
        public static final int icon_common_loading_16 = 2130837707;
        public static final int icon_common_loading_17 = 2130837708;
        public static final int icon_common_loading_18 = 2130837709;
        public static final int icon_common_loading_19 = 2130837710;
        public static final int icon_common_loading_2 = 2130837711;
        public static final int icon_common_loading_20 = 2130837712;
        public static final int icon_common_loading_21 = 2130837713;
        public static final int icon_common_loading_22 = 2130837714;
        public static final int icon_common_loading_23 = 2130837715;
        public static final int icon_common_loading_24 = 2130837716;
        public static final int icon_common_loading_25 = 2130837717;
        public static final int icon_common_loading_3 = 2130837718;
        public static final int icon_common_loading_4 = 2130837719;
        public static final int icon_common_loading_5 = 2130837720;
        public static final int icon_common_loading_6 = 2130837721;
        public static final int icon_common_loading_7 = 2130837722;
        public static final int icon_common_loading_8 = 2130837723;
        public static final int icon_common_loading_9 = 2130837724;
        public static final int icon_loading_failure = 2130837731;
        public static final int icon_new_msg_tip = 2130837734;
        public static final int icon_search_clear = 2130837765;
        public static final int icon_search_hint = 2130837772;
        public static final int sample_footer_loading = 2130838019;
        public static final int sample_footer_loading_progress = 2130838020;

        static {
            // Set once when DrawableRes is initialized; before that, push reads 0 only to code
            // running inside the same initialization.
            push = 2130837832;
        }
    }
}
