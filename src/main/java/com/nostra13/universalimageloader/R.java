package com.nostra13.universalimageloader;

public final class R {
    public static final class anim {
        public static final int quickaction2_grow_from_bottomright_to_topleft = 2131034134;
        public static final int quickaction2_shrink_from_topleft_to_bottomright = 2131034135;
    }

    public static final class color {
        public static final int com_small_black = 2131558411;
        public static final int com_white = 2131558412;
        public static final int dialog_line = 2131558435;
        public static final int mzw_error_msg_color = 2131558450;
        public static final int mzw_gh_multi_pressed_btn_solid = 2131558454;
        public static final int mzw_gh_multi_pressed_btn_stroke = 2131558455;
        public static final int mzw_gh_multi_unpressed_btn_solid = 2131558456;
        public static final int mzw_gh_multi_unpressed_btn_stroke = 2131558457;
    }

    public static final class drawable {
        public static final int ic_action_search = 2130837577;
        public static final int ic_launcher = 2130837580;
        public static final int ic_pulltorefresh_arrow = 2130837582;
        public static final int mzw_dialog = 2130837642;
        public static final int mzw_dialog_bg2 = 2130837643;
        public static final int mzw_dialog_btn = 2130837645;
        public static final int mzw_dialog_btn_pressed = 2130837646;
        public static final int mzw_dialog_btn_unpressed = 2130837647;
        public static final int mzw_error_icon = 2130837651;
        public static final int mzw_error_net_icon = 2130837652;
        public static final int mzw_gh_btn_multi_operation_pressed = 2130837664;
        public static final int mzw_gh_btn_multi_operation_unpressed = 2130837665;
        public static final int mzw_gh_multi_btn = 2130837666;
        public static final int mzw_icon_background = 2130837669;
        public static final int mzw_icon_round_cover = 2130837670;
        public static final int mzw_list_progress_style = 2130837693;
        public static final int mzw_public_share_bg = 2130837713;
        public static final int mzw_retry = 2130837715;
        public static final int mzw_retry_pressed = 2130837716;
        public static final int mzw_retry_unpressed = 2130837717;
        public static final int progress_loading = 2130837762;
        public static final int pull_to_refresh_header_background = 2130837784;
        public static final int tab_divider = 2130837805;
    }

    public static final class dimen {
        public static final int mzw_detail_header_height = 2131296291;
    }

    public static final class id {
        public static final int btn1 = 2131624114;
        public static final int btn2 = 2131624115;
        public static final int btn3 = 2131624116;
        public static final int iv = 2131624117;
        public static final int linearlayout_dialog_bottomlayout = 2131624348;
        public static final int menu_settings = 2131624423;
        public static final int mzw_dialog_button3_divider = 2131624350;
        public static final int mzw_dialog_divider = 2131624349;
        public static final int mzw_error_layout = 2131623956;
        public static final int mzw_error_msg = 2131623957;
        public static final int mzw_error_retrybtn = 2131623958;
        public static final int mzw_net_error_layout = 2131623961;
        public static final int mzw_refresh_head = 2131624380;
        public static final int pull_to_refresh_header = 2131624379;
        public static final int pull_to_refresh_image = 2131624382;
        public static final int pull_to_refresh_progress = 2131624381;
        public static final int pull_to_refresh_text = 2131624383;
        public static final int pull_to_refresh_updated_at = 2131624384;
        public static final int relativelayout_dialog_infolayout = 2131624346;
        public static final int relativelayout_dialog_infoview = 2131624347;
        public static final int relativelayout_dialog_titlelayout = 2131624345;
        public static final int relativelayout_dialog_view = 2131624344;
    }

    public static final class layout {
        public static final int main = 2130968625;
        public static final int mzw_error = 2130968645;
        public static final int mzw_simple_dialog2 = 2130968689;
        public static final int pull_to_refresh_header = 2130968702;
    }

    public static final class menu {
        public static final int activity_main = 2131755008;
    }

    public static final class raw {
        public static final int image = 2131165186;
    }

    public static final class string {
        public static final int app_name = 2131230919;
        public static final int hello_world = 2131230813;
        public static final int menu_settings = 2131230814;
        public static final int mzw_common_retry_text = 2131230816;
        public static final int mzw_dialog_title = 2131230817;
        public static final int mzw_download_engine_init_error = 2131230834;
        public static final int mzw_download_error_404 = 2131230835;
        public static final int mzw_download_error_network = 2131230836;
        public static final int mzw_download_error_nolength = 2131230837;
        public static final int mzw_download_error_not_full = 2131230838;
        public static final int mzw_download_error_other = 2131230839;
        public static final int mzw_download_error_resource_error = 2131230840;
        public static final int mzw_download_error_sdcard_filenotfound = 2131230841;
        public static final int mzw_download_error_sdcard_mkdirs = 2131230842;
        public static final int mzw_download_error_sdcard_notenough = 2131230843;
        public static final int mzw_download_error_sdcard_notfound = 2131230844;
        public static final int mzw_download_error_sdcard_save = 2131230845;
        public static final int mzw_download_error_timeout = 2131230846;
        public static final int mzw_download_error_vcode_empty = 2131231087;
        public static final int mzw_downloadcount = 2131230847;
        public static final int mzw_error_msg = 2131231105;
        public static final int mzw_error_net = 2131230848;
        public static final int mzw_error_net_check = 2131230849;
        public static final int mzw_error_net_refresh = 2131230850;
        public static final int mzw_http_api_error = 2131230851;
        public static final int mzw_http_api_redirect = 2131230852;
        public static final int mzw_http_connecttimeoutexception = 2131230853;
        public static final int mzw_http_response_decode_error = 2131230854;
        public static final int mzw_http_response_unkonw_error = 2131230855;
        public static final int mzw_http_server_error = 2131230856;
        public static final int mzw_http_sockettimeoutexception = 2131230857;
        public static final int mzw_http_unkonw = 2131230858;
        public static final int mzw_http_unkonwhost = 2131230859;
        public static final int mzw_http_xml_decode_error = 2131230860;
        public static final int mzw_install_new_apk_crc_error = 2131230861;
        public static final int mzw_install_new_cpu_error = 2131230862;
        public static final int mzw_install_new_data_crc_error = 2131230863;
        public static final int mzw_install_new_density_error = 2131230864;
        public static final int mzw_install_new_not_found = 2131230865;
        public static final int mzw_install_new_other_error = 2131230866;
        public static final int mzw_install_new_sdcard_not_enough = 2131230867;
        public static final int mzw_install_new_sdcard_notfound = 2131230868;
        public static final int mzw_install_new_sysversion_error = 2131230869;
        public static final int mzw_install_signature_fail = 2131230870;
        public static final int mzw_list_no_more = 2131230871;
        public static final int mzw_mount_error = 2131231223;
        public static final int mzw_mount_error_no_exsd = 2131231224;
        public static final int mzw_mount_error_no_root = 2131231225;
        public static final int mzw_mount_error_null = 2131231226;
        public static final int mzw_mount_error_unknow = 2131231227;
        public static final int mzw_mount_success = 2131231228;
        public static final int mzw_share = 2131230873;
        public static final int mzw_umount_error = 2131231348;
        public static final int mzw_umount_success = 2131231349;
        public static final int pull_to_refresh_pull_label = 2131230874;
        public static final int pull_to_refresh_refreshing_label = 2131230875;
        public static final int pull_to_refresh_release_label = 2131230876;
        public static final int pull_to_refresh_tap_label = 2131230877;
        public static final int title_activity_main = 2131230878;
        public static final int uninstall_btn_back = 2131230879;
        public static final int uninstall_btn_left = 2131230880;
        public static final int uninstall_btn_right = 2131230881;
        public static final int uninstall_btn_uninstall = 2131230882;
        public static final int uninstall_complete = 2131230883;
        public static final int uninstall_complete_api = 2131230884;
        public static final int uninstall_deldata = 2131230885;
        public static final int uninstall_deletedata_all_sucess = 2131230886;
        public static final int uninstall_deletedata_start = 2131230887;
        public static final int uninstall_deletedata_sucess = 2131230888;
        public static final int uninstall_deletedata_uninstall_confirm = 2131230889;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361794;
        public static final int AppTheme = 2131361795;
        public static final int BDTheme = 2131361796;
        public static final int BDTheme_NoTitleBar = 2131361797;
        public static final int ConnecttDialog = 2131361801;
        public static final int FullHeightDialog = 2131361803;
        public static final int MyDialog = 2131361805;
        public static final int NoTitle = 2131361806;
        public static final int NoTitleNoAnimation = 2131361807;
        public static final int text_black_24px = 2131361841;
        public static final int text_black_30px = 2131361842;
        public static final int text_black_grey_18px = 2131361845;
        public static final int text_black_grey_20px = 2131361847;
        public static final int text_black_grey_30px = 2131361849;
        public static final int text_green_18sp = 2131361856;
        public static final int text_grey_18px = 2131361862;
        public static final int text_grey_24px = 2131361864;
        public static final int text_orange_18px = 2131361865;
        public static final int text_white_16sp = 2131361868;
        public static final int text_white_18px = 2131361869;
        public static final int text_white_24px = 2131361872;
        public static final int text_white_30px = 2131361873;
    }
}
