/*
 * Holds integer resource identifiers grouped by kind into static nested classes for animations,
 * colors, dimensions, drawables, strings, layouts and view IDs, so callers write a name such as
 * AdResources.ColorRes.common_bg_color instead of a bare number. Nothing here computes anything at
 * run time beyond assigning these fields once when each nested class is initialized. Most fields
 * are set in their declaration and are compile-time constants, while some blank finals are set in
 * a static block at the end of their class, which changes how callers compile against them. Each
 * nested class is initialized on its own, so using one group does not initialize the others.
 */
package com.cysanor.ad;

/**
 * 资源ID类。
 */
public final class AdResources {

    /**
     * The constructor does nothing: every member is static and every nested class is static, so an
     * instance of the outer class carries no data and is not needed to reach any ID.
     */
    public AdResources() {
    }

    /**
     * 动画资源ID
     */
    public static final class AnimRes {
        /**
         * common_act_native_out and common_anim_act_keep are blank finals given their values in
         * the static block below, where Java requires each to be assigned exactly once; because
         * the value is not in the declaration they are not constant variables, so other classes
         * read them at run time instead of having the number copied in, and they cannot appear as
         * switch case labels.
         */
        public static final int common_act_native_out;
        public static final int common_anim_act_keep;
        /**
         * The remaining four animation IDs are constant variables: a class that uses them gets the
         * literal value compiled in, so changing a number here only reaches callers after they are
         * recompiled too.
         */
        public static final int common_anim_act_web_in = 2130968595;
        public static final int common_anim_night_mode_out = 2130968596;
        public static final int common_dialog_enter = 2130968597;
        public static final int common_dialog_exit = 2130968598;

        static {
            // The six animation IDs run from 2130968593 to 2130968598 in the text order of their
            // names, the first two assigned here and the last four in their declarations; this
            // block runs once, when AnimRes is first initialized.
            common_act_native_out = 2130968593;
            common_anim_act_keep = 2130968594;
        }
    }

    /**
     * 颜色资源ID
     */
    public static final class ColorRes {

        /**
         * The seven admodule color IDs are declared out of numeric order; sorted by value,
         * 2131492870 to 2131492876, they follow the text order of their names from
         * admodule_install to admodule_txt_down_dialog, so look each one up by name rather than by
         * its position in this list.
         */
        public static final int admodule_text = 2131492874;
        public static final int admodule_split_line = 2131492872;
        public static final int admodule_tex_heard_bg = 2131492873;
        public static final int admodule_install = 2131492870;
        public static final int admodule_text_dec = 2131492875;
        public static final int admodule_prompt = 2131492871;
        public static final int admodule_txt_down_dialog = 2131492876;


        /** 对话框按钮颜色 */
        public static final int common_dialog_button_color = 2131493025;

        /** 正文主字色 */
        public static final int common_content_txt_1;

        static {
            // common_content_txt_1 is the only color ID set in a static block rather than at its
            // declaration, so unlike its neighbours it is read from ColorRes at run time, reading
            // it triggers initialization of ColorRes, and it cannot be used where Java demands a
            // constant expression, such as a case label or an annotation value.
            common_content_txt_1 = 2131492893;
        }


        /** 分割线颜色 */
        public static final int common_divider_line_color = 2131492894;

        /** 对应色值：53C4FF */
        public static final int common_color_53c4ff = 2131492892;

        /** 首页标题导航按钮字体色 */
        public static final int common_index_title_txt_color = 2131492895;

        /** 首页标题导航按钮点击后字体色 */
        public static final int common_index_title_txt_prs_color = 2131492896;

        /** 背景色 */
        public static final int common_bg_color = 2131492891;

        /** 其他页面标题导航按钮点击后字体色 */
        public static final int common_title_txt_prs_color = 2131492905;

        /** 其他页面标题导航按钮正常字体色 */
        public static final int common_title_txt_color = 2131492904;

        /** 通用输入框里面内容的字体色 */
        public static final int common_title_input_txt_color = 2131492903;

        /** 通用搜索框文字提示色 */
        public static final int common_title_hint_txt_color = 2131492902;

        /** 夜间模式颜色 */
        public static final int common_night_mode_color = 2131492897;

        public static final int common_status_bar_color = 2131492900;

        /**
         * The two selector color IDs, 2131493027 and 2131493028, sit beside
         * common_dialog_button_color and common_hope_dialog_button_color in the 2131493025 to
         * 2131493028 run, whereas every other color here is at most 2131492906.
         */
        public static final int common_selector_title_nav_txt_color = 2131493028;

        public static final int common_selector_index_title_nav_txt_color = 2131493027;

        /**
         * common_shape_view_bg1 and common_shape_view_bg2 are declared as color IDs despite the
         * word shape in their names, unlike admodule_shape_view_bg, which lives in DrawableRes;
         * pass each one only where an ID of its own kind is expected.
         */
        public static final int common_shape_view_bg1 = 2131492898;

        public static final int common_shape_view_bg2 = 2131492899;

        public static final int common_transparent_color = 2131492906;

        /**
         * 对话框按键颜色
         */
        public static final int common_hope_dialog_button_color = 2131493026;


    }

    /**
     * 尺寸资源ID
     */
    public static final class DimenRes {

        /**
         * sp_12, sp_14 and sp_16 hold the consecutive IDs 2131230896 to 2131230898, so they
         * identify dimension entries and are not the sizes 12, 14 and 16 themselves; using a field
         * directly as a text size would give a wildly wrong value.
         */
        public static final int sp_12 = 2131230896;
        public static final int sp_14 = 2131230897;
        public static final int sp_16 = 2131230898;

        /** 默认高度 */
        public static final int def_height = 2131230824;

        /** 书籍频道二级分类item尺寸 */
        public static final int admodule_booktype_width = 2131230813;
        /**
         * Width and height pairs follow the text order of their names rather than declaration
         * order, so admodule_booktype_height (2131230812) is one below admodule_booktype_width
         * (2131230813); look up each side of a pair by its name instead of deriving one from the
         * other.
         */
        public static final int admodule_booktype_height = 2131230812;

        /** ImageView尺寸 */
        public static final int adv_imageview_original_width;
        /**
         * The original-size height here is a compile-time constant, but its width partner
         * adv_imageview_original_width is the one blank final in DimenRes, assigned 2131230821 in
         * the static block at the end of the class; code that needs both as constant expressions
         * can use only the height.
         */
        public static final int adv_imageview_original_height = 2131230820;
        /**
         * There is one width ID but separate landscape and portrait height IDs, so any code sizing
         * this image has to choose between the two heights.
         */
        public static final int adv_imageview_width = 2131230822;
        public static final int adv_imageview_height_landscape = 2131230818;
        public static final int adv_imageview_height_portrait = 2131230819;

        /** ImageView尺寸 */
        public static final int adv_freed_imageview_width = 2131230817;
        public static final int adv_freed_imageview_height = 2131230816;

        /** ImageView尺寸 */
        public static final int admodule_imageview_width = 2131230815;
        public static final int admodule_imageview_height = 2131230814;


        /**
         * The dp IDs follow the text order of their names, not size: dp_10 is 2131230848, dp_4 is
         * 2131230849, dp_40 is 2131230850 and dp_72 is 2131230851, so sorting these fields by
         * value does not sort the sizes.
         */
        public static final int dp_4 = 2131230849;
        public static final int dp_10 = 2131230848;
        public static final int dp_40 = 2131230850;
        public static final int dp_72 = 2131230851;

        /*公共标题栏*/
        public static final int title_bar_height = 2131230902;
        /**
         * The title bar dimension IDs take every value from 2131230899 to 2131230909, one per name
         * in text order, from title_bar_btn_padding up to title_bar_title_size, so declaration
         * order here does not match value order.
         */
        public static final int title_bar_title_size = 2131230909;
        public static final int title_bar_btn_width = 2131230901;
        public static final int title_bar_btn_padding = 2131230899;
        public static final int title_bar_btn_txt_size = 2131230900;
        public static final int title_bar_search_height = 2131230905;
        public static final int title_bar_search_font_size = 2131230904;
        public static final int title_bar_hint_icon_size = 2131230903;
        public static final int title_bar_tips_width = 2131230908;

        public static final int title_bar_search_int_margin_lr = 2131230906;
        public static final int title_bar_search_padding_lr = 2131230907;

        static {
            // This block runs once, when DimenRes is first initialized, and is the only place
            // adv_imageview_original_width gets its value; a second assignment or a missing one
            // would not compile because the field is a blank final.
            adv_imageview_original_width = 2131230821;
        }
    }

    /**
     * 图片资源ID
     */
    public static final class DrawableRes {

        /*------广告模块-------*/
        public static final int admodule_calender_bg = 2130837583;

        /**
         * admodule_earn_balance_fail (2130837585) and admodule_earn_balance_success (2130837587)
         * bracket the footer background ID 2130837586 but, unlike it, are assigned in the static
         * block at the end of DrawableRes, so only the footer ID is a compile-time constant.
         */
        public static final int admodule_earn_balance_fail;
        public static final int admodule_earn_balance_footer_bg = 2130837586;
        public static final int admodule_earn_balance_success;

        public static final int admodule_head_bgs = 2130837588;
        /**
         * admodule_icon_down_manager, admodule_shap_view_default_bg and admodule_shape_view_bg are
         * also blank finals filled in by that static block; the shap and shape spellings name two
         * distinct IDs, 2130837593 and 2130837594.
         */
        public static final int admodule_icon_down_manager;
        public static final int admodule_rectangle = 2130837592;
        public static final int admodule_shap_view_default_bg;
        public static final int admodule_shape_view_bg;
        public static final int admodule_sign = 2130837595;
        public static final int admodule_sign_calender_bg = 2130837596;

        public static final int admodule_sign_calender_lift = 2130837597;
        public static final int admodule_sign_calender_right = 2130837598;
        public static final int admodule_trumpet = 2130837599;


        /*下载历史图标*/
        public static final int admodule_download_history = 2130837584;

        public static final int admodule_no_adv_default = 2130837591;

        /**
         * admodule_binner_default gets 2130837582, the lowest drawable ID in this class, and, like
         * common_ad_app_default below, it is set only in the static block.
         */
        public static final int admodule_binner_default;

        //缺省应用软件图标
        public static final int common_ad_app_default;

        //下载历史图标
        public static final int common_ad_download_history = 2130837633;

        //加载中的动画帧底图
        public static final int common_loading = 2130837649;

        /**
         * common_anim_loading has its own ID, apart from common_loading above and from
         * common_icon_loading and the icon_common_loading_N series below, so these fields are not
         * interchangeable.
         */
        public static final int common_anim_loading = 2130837634;

        //下载进度条
        public static final int common_bg_download_progress = 2130837635;

        public static final int common_bg_downloading_noti_progress = 2130837636;

        public static final int common_progress_bg = 2130837650;

        //标题栏主题背景
        public static final int common_bg_theme_title = 2130837639;

        //首页主题
        public static final int common_bg_index_theme_title = 2130837638;

        //头部背景
        public static final int common_bg_index_header = 2130837637;

        //下载按键背景
        public static final int common_selector_bg_download_btn = 2130837651;

        public static final int common_dialog_button_bg_selector = 2130837641;

        public static final int common_drvider = 2130837642;

        public static final int common_selector_list = 2130837654;

        /*标题栏返回图标*/
        public static final int common_selector_icon_back = 2130837652;
        /**
         * The normal and pressed back icons each have an ID of their own beside the selector ID
         * common_selector_icon_back, so code can reference either the selector or a single state
         * image.
         */
        public static final int common_icon_back_nor = 2130837643;
        public static final int common_icon_back_prs = 2130837644;

       /*首页右侧入口*/
        public static final int common_selector_index_icon_right = 2130837653;
        /**
         * The index right entry repeats that pattern: one selector ID plus separate nor and prs
         * IDs.
         */
        public static final int common_index_icon_right_nor = 2130837647;
        public static final int common_index_icon_right_prs = 2130837648;


        /*多标签页指示器*/
        public static final int common_book_category_cursor = 2130837640;

        /*进度条加载loading*/
        public static final int common_icon_loading = 2130837646;
        /**
         * The 25 loading frames must be addressed by field name because their IDs are not in frame
         * order: frame 1 is 2130837700, frames 10 to 19 take 2130837701 to 2130837710, frame 2 is
         * 2130837711, frames 20 to 25 take 2130837712 to 2130837717 and frames 3 to 9 take
         * 2130837718 to 2130837724, so icon_common_loading_1 plus 1 gives frame 10, not frame 2.
         */
        public static final int icon_common_loading_1 = 2130837700;
        public static final int icon_common_loading_2 = 2130837711;
        public static final int icon_common_loading_3 = 2130837718;
        public static final int icon_common_loading_4 = 2130837719;
        public static final int icon_common_loading_5 = 2130837720;
        public static final int icon_common_loading_6 = 2130837721;
        public static final int icon_common_loading_7 = 2130837722;
        public static final int icon_common_loading_8 = 2130837723;
        public static final int icon_common_loading_9 = 2130837724;
        /**
         * Any array of frame IDs built for an animation has to list these fields in numeric suffix
         * order by hand, since sorting the field values yields 1, 10, 11 and so on.
         */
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
        public static final int icon_common_loading_20 = 2130837712;
        public static final int icon_common_loading_21 = 2130837713;
        public static final int icon_common_loading_22 = 2130837714;
        public static final int icon_common_loading_23 = 2130837715;
        public static final int icon_common_loading_24 = 2130837716;
        public static final int icon_common_loading_25 = 2130837717;


        public static final int admodule_item_lines = 2130837590;

        public static final int common_toast_bg = 2130837656;

        /** 新消息提示 */
        public static final int icon_new_msg_tip = 2130837734;

        public static final int logo = 2130837825;

        /** 无结果页按钮背景 */
        public static final int bg_loading_no_result_btn = 2130837611;

        /** 加载失败图标 */
        public static final int icon_loading_failure = 2130837731;

        /** 下载分组图标 */
        public static final int common_icon_download_group = 2130837645;

        /** 搜索框的编辑框的背景 */
        public static final int bg_search_input = 2130837620;

        /** 搜索框删除按钮图标 */
        public static final int icon_search_clear = 2130837765;

        /** 签到关闭按钮图标 */
        public static final int common_sign_in_close = 2130837655;

        /** 搜索框提示图标 */
        public static final int icon_search_hint = 2130837772;

        /** footer 加载 */
        public static final int sample_footer_loading = 2130838019;

        /** footer 加载图标 */
        public static final int sample_footer_loading_progress = 2130838020;

        static {
            // Seven drawable IDs are assigned here once, when DrawableRes is first initialized;
            // they are read at run time rather than inlined into callers and cannot serve as case
            // labels, so a switch over drawable IDs can only use the fields set in their
            // declarations.
            admodule_binner_default = 2130837582;
            admodule_earn_balance_fail = 2130837585;
            admodule_earn_balance_success = 2130837587;
            admodule_icon_down_manager = 2130837589;
            admodule_shap_view_default_bg = 2130837593;
            admodule_shape_view_bg = 2130837594;
            common_ad_app_default = 2130837632;
        }

    }

    /**
     * 字符串资源ID
     */
    public static final class StringRes {

        /*-----------通用------------*/
        public static final int find_new_version = 2131099744;
        public static final int find_new_version_no_description = 2131099745;

        /**
         * cmmn_continue, cmmn_waiting and cmmn_pause are blank finals set in the static block at
         * the end of StringRes to 2131099717, 2131099730 and 2131099726, so unlike cmmn_unknown
         * and cmmn_downloading they are not inlined into callers and cannot be case labels.
         */
        public static final int cmmn_continue;
        public static final int cmmn_waiting;
        public static final int cmmn_pause;

        public static final int cmmn_unknown = 2131099727;
        public static final int cmmn_downloading = 2131099724;
        public static final int txt_download_manager = 2131099859;
        public static final int cmmn_download_tip1 = 2131099721;
        public static final int cmmn_download_tip2 = 2131099722;

        public static final int admodule_txt_down_app_reminder = 2131099679;
        /** 下载器插件大小 */
        public static final int admodule_txt_app_sdk_size = 2131099675;
        public static final int admodule_txt_common_cancel = 2131099677;

        public static final int cmmn_download_file_size = 2131099720;

        /**
         * txt_no_network_for_download is a blank final assigned 2131099893, right after
         * txt_no_network at 2131099892, but only txt_no_network is a compile-time constant.
         */
        public static final int txt_no_network_for_download;


        public static final int download_notification = 2131099743;

        //加载状态
        public static final int load_end = 2131099668;
        public static final int load_failed = 2131099669;

        public static final int loading = 2131099670;

        //应用程序名
        public static final int app_name = 2131099698;

        public static final int alert_title = 2131099697;

        /*------ 升级 ------*/
        public static final int cmmn_check_upgrade = 2131099715;
        public static final int cmmn_downloaded = 2131099723;
        /**
         * The upgrade IDs do not form one run: cmmn_check_download 2131099714, cmmn_check_upgrade
         * 2131099715 and cmmn_check_version_fail 2131099716 are followed by cmmn_continue at
         * 2131099717, which belongs to the general group, so these strings cannot be treated as a
         * range.
         */
        public static final int cmmn_check_download = 2131099714;
        public static final int cmmn_download = 2131099718;
        public static final int cmmn_download_delete = 2131099719;
        public static final int cmmn_upgrade_downloading = 2131099728;
        public static final int cmmn_check_version_fail = 2131099716;
        public static final int cmmn_upgrade_fail = 2131099729;
        public static final int cmmn_is_new_version = 2131099725;

        public static final int confirm = 2131099736;
        public static final int cancel = 2131099712;
        /**
         * comm_download_tip3 uses the comm prefix while cmmn_download_tip1 and cmmn_download_tip2
         * use cmmn; search for both prefixes when looking for related strings.
         */
        public static final int comm_download_tip3 = 2131099733;

        //服务器错误
        public static final int txt_server_error = 2131099914;
        //服务器无法使用，请稍候再试
        public static final int txt_server_no_use = 2131099915;
        //网络连接不可用
        public static final int txt_no_network = 2131099892;
        //IO异常
        public static final int txt_io_error = 2131099881;
        //数据有错误，请稍候再试。
        public static final int txt_data_format_error = 2131099849;

        //当前存储器不可用，请稍候再试。
        public static final int txt_sdcard_no_use = 2131099913;

        /**
         * txt_downloading (2131099860) and cmmn_downloading (2131099724) are separate IDs, as are
         * txt_download_fail and cmmn_upgrade_fail, so the fields are not interchangeable.
         */
        public static final int txt_downloading = 2131099860;

        public static final int yester = 2131100041;

        public static final int txt_download_fail = 2131099857;
        public static final int txt_download_finish = 2131099858;


        /**
         * comm_app_install_succees, comm_install and comm_net_error are blank finals set in the
         * static block to 2131099732, 2131099734 and 2131099735, around comm_download_tip3 at
         * 2131099733, which is a compile-time constant.
         */
        public static final int comm_app_install_succees;

        public static final int comm_install;

        public static final int comm_net_error;

        public static final int txt_loading = 2131099886;
        public static final int txt_load_fail = 2131099885;

        /*-----公共搜索框------*/
        public static final int txt_dft_search_hint = 2131099854;

        public static final int update_force_app = 2131100033;
        public static final int update_now = 2131100034;

        /*-----------其他------------*/


        //签到
        public static final int admodule_txt_singn_1;
        public static final int admodule_txt_singn_2;

        //未获取到广告数据
        public static final int admodule_txt_no_ad_1;
        /**
         * admodule_txt_no_ad_1 to admodule_txt_no_ad_3 take the consecutive IDs 2131099688 to
         * 2131099690 and are all set in the static block, so none of them is a constant
         * expression.
         */
        public static final int admodule_txt_no_ad_2;
        public static final int admodule_txt_no_ad_3;

        //领取失败
        public static final int admodule_txt_get_tongbi_fail;

        //应用大小
        public static final int admodule_txt_app_size;

        //一键领取奖励
        public static final int admodule_txt_a_key_award;

        //每日福利
        public static final int admodule_txt_daily_welfare;

        //下载安装
        public static final int admodule_txt_down_install;

        //赚取余额
        public static final int admodule_txt_earn_balance;

        //赚取余额页脚
        public static final int admodule_txt_earn_balance_footer = 2131099682;

        /**
         * admodule_txt_get_today_already_tongbi (2131099685) and
         * admodule_txt_get_all_already_tongbi (2131099684) are compile-time constants, while their
         * neighbour admodule_txt_get_tongbi_fail at 2131099686 is assigned in the static block;
         * only the first two may appear as case labels.
         */
        public static final int admodule_txt_get_today_already_tongbi = 2131099685;

        public static final int admodule_txt_get_all_already_tongbi = 2131099684;

        public static final int admodule_txt_get_ad_fail = 2131099683;

        //制作应用获得代金券
        public static final int admodule_txt_app_make_daijingjuan;

        //制作应用获得铜币
        public static final int admodule_txt_app_make_tongbi;

        //赚取铜币
        public static final int admodule_txt_make_tongbi = 2131099687;


        //点击领取提示
        public static final int admodule_txt_onclick_earn_normal1;

        /**
         * admodule_txt_onclick_earn_normal1 to 4 take the consecutive IDs 2131099691 to 2131099694
         * in the order of their suffix, and all four are set only in the static block below.
         */
        public static final int admodule_txt_onclick_earn_normal2;

        public static final int admodule_txt_onclick_earn_normal3;

        public static final int admodule_txt_onclick_earn_normal4;

        static {
            // This block assigns 24 string IDs once, when StringRes is first initialized, covering
            // every blank final declared above; each must be assigned exactly once for the class
            // to compile, so a new blank final field needs a matching line here.
            admodule_txt_a_key_award = 2131099672;
            admodule_txt_app_make_daijingjuan = 2131099673;
            admodule_txt_app_make_tongbi = 2131099674;
            admodule_txt_app_size = 2131099676;
            admodule_txt_daily_welfare = 2131099678;
            admodule_txt_down_install = 2131099680;
            admodule_txt_earn_balance = 2131099681;
            admodule_txt_get_tongbi_fail = 2131099686;
            admodule_txt_no_ad_1 = 2131099688;
            admodule_txt_no_ad_2 = 2131099689;
            admodule_txt_no_ad_3 = 2131099690;
            admodule_txt_onclick_earn_normal1 = 2131099691;
            admodule_txt_onclick_earn_normal2 = 2131099692;
            admodule_txt_onclick_earn_normal3 = 2131099693;
            admodule_txt_onclick_earn_normal4 = 2131099694;
            admodule_txt_singn_1 = 2131099695;
            admodule_txt_singn_2 = 2131099696;
            // The assignments are sorted by field name rather than by declaration order, which
            // Java allows because each blank final is still assigned exactly once before the block
            // ends.
            cmmn_continue = 2131099717;
            cmmn_pause = 2131099726;
            cmmn_waiting = 2131099730;
            comm_app_install_succees = 2131099732;
            comm_install = 2131099734;
            comm_net_error = 2131099735;
            txt_no_network_for_download = 2131099893;
        }

    }

    /**
     * 布局资源ID
     */
    public static final class LayoutRes {
        /**
         * Six layout IDs, admodule_act_earn_balance_layout plus the earn_balance and adlist_item
         * layouts, are blank finals set in the static block below to 2130903081 and 2130903084 to
         * 2130903088; the other layouts are compile-time constants.
         */
        public static final int admodule_act_earn_balance_layout;
        public static final int admodule_bookshelf_ad_layout = 2130903082;
        public static final int admodule_calender_content_layout = 2130903083;
        public static final int admodule_earn_balance_footer;
        public static final int admodule_earn_balance_header;
        public static final int admodule_earn_balance_layout;
        public static final int admodule_earnapp_adlist_item;
        public static final int admodule_earnnormal_adlist_item;
        public static final int admodule_insert_adv_layout = 2130903089;
        /**
         * The layout IDs from admodule_act_earn_balance_layout at 2130903081 through
         * common_wgt_title_layout at 2130903104 are consecutive in declaration order, which here
         * is also the text order of the names.
         */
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
        /**
         * quick_view_load_more at 2130903168 stands apart from that consecutive run.
         */
        public static final int quick_view_load_more = 2130903168;

        static {
            // This block gives the six blank-final layout IDs their values once, when LayoutRes is
            // first initialized; unlike reading the inline constants, reading any of these
            // triggers that initialization.
            admodule_act_earn_balance_layout = 2130903081;
            admodule_earn_balance_footer = 2130903084;
            admodule_earn_balance_header = 2130903085;
            admodule_earn_balance_layout = 2130903086;
            admodule_earnapp_adlist_item = 2130903087;
            admodule_earnnormal_adlist_item = 2130903088;
        }
    }

    /**
     * 控件ID
     */
    public static final class IdRes {
        /**
         * The four BaseQuickAdapter_ IDs are consecutive, 2131558400 to 2131558403, the lowest
         * values in IdRes, and all four are compile-time constants.
         */
        public static final int BaseQuickAdapter_databinding_support = 2131558400;
        public static final int BaseQuickAdapter_dragging_support = 2131558401;
        public static final int BaseQuickAdapter_swiping_support = 2131558402;
        public static final int BaseQuickAdapter_viewholder_support = 2131558403;
        public static final int act_book_category_viewpage;
        public static final int act_download_listview = 2131558670;
        public static final int alert_btn_line = 2131558675;
        public static final int alert_left_btn = 2131558674;
        public static final int alert_msg_view = 2131558673;
        public static final int alert_right_btn = 2131558676;
        public static final int alert_title_line_view = 2131558672;
        public static final int alert_title_view = 2131558671;
        /**
         * Short names such as all, basic, bevel, fill, left, none and wrap are fields of IdRes
         * like every view ID here, so no new field may reuse any of these names; Java rejects two
         * fields with one name in a class.
         */
        public static final int all = 2131558441;
        public static final int basic = 2131558442;
        public static final int bevel = 2131558452;
        /**
         * btn_singn_in_compensation is one of 24 blank finals in IdRes set in the static block at
         * the end; the rest, such as butt right below, are initialized in place.
         */
        public static final int btn_singn_in_compensation;
        public static final int butt = 2131558449;
        public static final int chains = 2131558443;
        public static final int dlg_upgrade_btn_line = 2131558694;
        public static final int dlg_upgrade_description_view = 2131558692;
        public static final int dlg_upgrade_left_btn = 2131558693;
        public static final int dlg_upgrade_right_btn = 2131558695;
        public static final int dlg_upgrade_title_view = 2131558691;
        /**
         * earn_balance_calender_layout (2131558650) and earn_balance_calender_stub (2131558651)
         * are distinct IDs, and both are assigned in the static block.
         */
        public static final int earn_balance_calender_layout;
        public static final int earn_balance_calender_stub;
        public static final int earn_base_listview;
        public static final int earn_dl_view = 2131558657;
        public static final int earn_feeds_view = 2131558664;
        public static final int fill = 2131558447;
        public static final int item_download_btn;
        public static final int item_download_date_view = 2131558681;
        public static final int item_download_divider = 2131558682;
        public static final int item_download_icon_view = 2131558678;
        public static final int item_download_name_view = 2131558679;
        public static final int item_download_size_view = 2131558680;
        public static final int item_group_download_empty_view = 2131558684;
        public static final int item_group_download_title_view = 2131558683;
        public static final int iv_admodule_imagecontent_ad = 2131558642;
        /**
         * The iv_ fields are mixed: iv_admodule_imagecontent_ad, iv_common_close, iv_content and
         * iv_loading are constants, while iv_binner, iv_defaule and iv_icon are set in the static
         * block, iv_icon at 2131558412, far below the other static-block IDs at 2131558641 to
         * 2131558666.
         */
        public static final int iv_binner;
        public static final int iv_common_close = 2131558677;
        public static final int iv_content = 2131558668;
        public static final int iv_defaule;
        public static final int iv_icon;
        public static final int iv_loading = 2131558689;
        public static final int ivbtn_calender;
        public static final int left = 2131558445;
        public static final int linearLayout = 2131558701;
        public static final int ll_foot;
        public static final int ll_no_adv;
        /**
         * load_more_loading_view 2131558841, loading_progress 2131558842, loading_text 2131558843,
         * load_more_load_fail_view 2131558844, tv_prompt 2131558845 and load_more_load_end_view
         * 2131558846 form one consecutive run, so value order differs from the declaration order
         * here and tv_prompt lies inside that run.
         */
        public static final int load_more_load_end_view = 2131558846;
        public static final int load_more_load_fail_view = 2131558844;
        public static final int load_more_loading_view = 2131558841;
        public static final int loading_progress = 2131558842;
        public static final int loading_text = 2131558843;
        public static final int miter = 2131558453;
        public static final int monthDateView;
        public static final int none = 2131558444;
        public static final int packed = 2131558439;
        public static final int parent = 2131558436;
        public static final int pb_update_progress = 2131558697;
        public static final int promotion_text = 2131558667;
        public static final int right = 2131558446;
        public static final int rl_head;
        public static final int rl_loading_failure = 2131558687;
        public static final int round = 2131558450;
        public static final int sliding_layout = 2131558690;
        public static final int spread = 2131558437;
        public static final int spread_inside = 2131558440;
        public static final int square = 2131558451;
        public static final int stroke = 2131558448;
        public static final int title_bar = 2131558704;
        public static final int tv_already_installed;
        public static final int tv_appdes;
        public static final int tv_appname;
        public static final int tv_apsize;
        public static final int tv_data;
        public static final int tv_desc = 2131558623;
        public static final int tv_down_desc;
        public static final int tv_earn_feeds_desc;
        public static final int tv_footer;
        public static final int tv_jump = 2131558669;
        public static final int tv_no_result_title = 2131558616;
        public static final int tv_prompt = 2131558845;
        public static final int tv_reminders;
        public static final int tv_reset_loading = 2131558688;
        public static final int tv_tip_content;
        public static final int tv_title = 2131558621;
        public static final int tv_update = 2131558696;
        public static final int txt_tip = 2131558427;
        public static final int v_loading_main = 2131558685;
        public static final int v_loading_mask = 2131558686;
        /**
         * The download widget IDs run from 2131558698 to 2131558703, with linearLayout at
         * 2131558701 between wgt_downloading_icon_view and wgt_downloading_title_view, so value
         * order differs from the alphabetical field order here.
         */
        public static final int wgt_download_button = 2131558698;
        public static final int wgt_download_progress = 2131558699;
        public static final int wgt_downloading_icon_view = 2131558700;
        public static final int wgt_downloading_progress = 2131558703;
        public static final int wgt_downloading_title_view = 2131558702;
        public static final int wrap = 2131558438;

        static {
            // This block assigns the 24 blank-final view IDs once, when IdRes is first
            // initialized; they are read at run time and none of them may be used as a case label,
            // which matters if view IDs are dispatched in a switch.
            act_book_category_viewpage = 2131558641;
            btn_singn_in_compensation = 2131558656;
            earn_balance_calender_layout = 2131558650;
            earn_balance_calender_stub = 2131558651;
            earn_base_listview = 2131558652;
            item_download_btn = 2131558661;
            iv_binner = 2131558665;
            iv_defaule = 2131558654;
            iv_icon = 2131558412;
            ivbtn_calender = 2131558649;
            ll_foot = 2131558645;
            ll_no_adv = 2131558653;
            monthDateView = 2131558644;
            rl_head = 2131558647;
            tv_already_installed = 2131558663;
            tv_appdes = 2131558660;
            tv_appname = 2131558658;
            tv_apsize = 2131558659;
            tv_data = 2131558643;
            tv_down_desc = 2131558662;
            tv_earn_feeds_desc = 2131558666;
            tv_footer = 2131558646;
            tv_reminders = 2131558655;
            // After this last assignment every field in IdRes holds its final value, and as all
            // are final none can be changed later.
            tv_tip_content = 2131558648;
        }
    }
}
