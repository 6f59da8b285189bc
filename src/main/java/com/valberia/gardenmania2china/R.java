package com.valberia.gardenmania2china;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f040000;
        public static final int ga_reportUncaughtExceptions=0x7f040001;
    }
    public static final class drawable {
        public static final int anim_01=0x7f020000;
        public static final int anim_02=0x7f020001;
        public static final int anim_03=0x7f020002;
        public static final int anim_04=0x7f020003;
        public static final int anim_05=0x7f020004;
        public static final int anim_06=0x7f020005;
        public static final int anim_07=0x7f020006;
        public static final int anim_08=0x7f020007;
        public static final int anim_09=0x7f020008;
        public static final int anim_10=0x7f020009;
        public static final int anim_11=0x7f02000a;
        public static final int anim_12=0x7f02000b;
        public static final int anim_13=0x7f02000c;
        public static final int egame_sdk_btn_close_selector=0x7f02000d;
        public static final int egame_sdk_btn_green_selector=0x7f02000e;
        public static final int egame_sdk_btn_grey_selector=0x7f02000f;
        public static final int egame_sdk_egame_logo=0x7f020010;
        public static final int egame_sdk_icon_arrow_right=0x7f020011;
        public static final int egame_sdk_icon_pay_alipay=0x7f020012;
        public static final int egame_sdk_icon_pay_more=0x7f020013;
        public static final int egame_sdk_icon_pay_phone=0x7f020014;
        public static final int egame_sdk_list_item_selector=0x7f020015;
        public static final int egame_sdk_popup_btn_close_normal=0x7f020016;
        public static final int egame_sdk_popup_btn_close_pressed=0x7f020017;
        public static final int egame_sdk_popup_btn_green_normal=0x7f020018;
        public static final int egame_sdk_popup_btn_green_pressed=0x7f020019;
        public static final int egame_sdk_popup_btn_grey_normal=0x7f02001a;
        public static final int egame_sdk_popup_btn_grey_pressed=0x7f02001b;
        public static final int egame_sdk_popup_dotted_line=0x7f02001c;
        public static final int egame_sdk_popup_import_box=0x7f02001d;
        public static final int egame_sdk_popup_loading=0x7f02001e;
        public static final int egame_sdk_popup_orange_bg=0x7f02001f;
        public static final int egame_sdk_popup_parting=0x7f020020;
        public static final int egame_sdk_popup_title=0x7f020021;
        public static final int egame_sdk_popup_white_bg=0x7f020022;
        public static final int egame_sdk_pressed=0x7f020023;
        public static final int egame_sdk_progress_loading_style=0x7f020024;
        public static final int first1=0x7f020025;
        public static final int ic_launcher=0x7f020026;
        public static final int icon=0x7f020027;
        public static final int loading=0x7f020028;
        public static final int loading_text=0x7f020029;
    }
    public static final class id {
        public static final int ad_layout_bottom=0x7f070031;
        public static final int ad_layout_top=0x7f070030;
        public static final int alipay=0x7f07000e;
        public static final int alipay_layout=0x7f070022;
        public static final int banner_first_page=0x7f07002c;
        public static final int close=0x7f070002;
        public static final int confirm=0x7f070009;
        public static final int custom_service=0x7f07002b;
        public static final int fee_info_layout=0x7f070003;
        public static final int fee_tip=0x7f070008;
        public static final int fee_two_layout=0x7f070010;
        public static final int first_page_image=0x7f07002d;
        public static final int game_name_text=0x7f070004;
        public static final int game_view=0x7f07002f;
        public static final int icon_alipay=0x7f070023;
        public static final int icon_more=0x7f070027;
        public static final int icon_phone=0x7f07001f;
        public static final int input=0x7f070013;
        public static final int line=0x7f07002a;
        public static final int list_layout=0x7f07001d;
        public static final int loadingImageView=0x7f070033;
        public static final int loadingTextView=0x7f070032;
        public static final int logo=0x7f070000;
        public static final int more_layout=0x7f070026;
        public static final int morepay=0x7f07000f;
        public static final int number_cancel=0x7f070016;
        public static final int number_layout=0x7f070012;
        public static final int number_pay=0x7f070015;
        public static final int number_tip=0x7f070014;
        public static final int one_cancel=0x7f07000c;
        public static final int one_confirm=0x7f07000b;
        public static final int one_confirm_btn_layout=0x7f07000a;
        public static final int other_pay_layout=0x7f07000d;
        public static final int progress=0x7f070018;
        public static final int progress_layout=0x7f070017;
        public static final int progress_tip=0x7f070019;
        public static final int result_tip=0x7f07001b;
        public static final int return_game=0x7f07001c;
        public static final int sms_layout=0x7f07001e;
        public static final int text1_alipay=0x7f070025;
        public static final int text1_more=0x7f070029;
        public static final int text1_phone=0x7f070021;
        public static final int textField=0x7f07002e;
        public static final int text_alipay=0x7f070024;
        public static final int text_more=0x7f070028;
        public static final int text_phone=0x7f070020;
        public static final int tip_layout=0x7f07001a;
        public static final int title=0x7f070001;
        public static final int tools_desc_text=0x7f070007;
        public static final int tools_name_text=0x7f070005;
        public static final int tools_price_text=0x7f070006;
        public static final int two_tip=0x7f070011;
    }
    public static final class integer {
        public static final int ga_dispatchPeriod=0x7f050000;
        public static final int ga_sessionTimeout=0x7f050001;
    }
    public static final class layout {
        public static final int egame_sdk_fee_layout=0x7f030000;
        public static final int first_page=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class string {
        public static final int access_token_invalid=0x7f060024;
        public static final int app_name=0x7f060000;
        public static final int back_from_pay=0x7f060021;
        public static final int billing_not_supported_message=0x7f060004;
        public static final int billing_not_supported_title=0x7f060003;
        public static final int buy_coins=0x7f060002;
        public static final int cancel=0x7f06000e;
        public static final int cannot_connect_message=0x7f060006;
        public static final int cannot_connect_title=0x7f060005;
        public static final int cn_int_result=0x7f06000b;
        public static final int cn_order_result=0x7f06000a;
        public static final int cn_success=0x7f060009;
        public static final int connecting_gift_center=0x7f060013;
        public static final int data_format_error=0x7f060027;
        public static final int demo_pay_app_ext1=0x7f060018;
        public static final int demo_pay_app_ext2=0x7f060019;
        public static final int demo_pay_app_name=0x7f060015;
        public static final int demo_pay_app_user_name=0x7f060016;
        public static final int demo_pay_product_name=0x7f060017;
        public static final int enter_safe_env_failed=0x7f060022;
        public static final int entering_safe_pay=0x7f060023;
        public static final int get_code_fail=0x7f06001e;
        public static final int get_token_fail=0x7f06001f;
        public static final int get_token_message=0x7f06001b;
        public static final int get_token_title=0x7f06001a;
        public static final int get_user_fail=0x7f060020;
        public static final int get_user_message=0x7f06001d;
        public static final int get_user_title=0x7f06001c;
        public static final int gift_failed=0x7f060010;
        public static final int gift_id_empty=0x7f06000f;
        public static final int gift_successful=0x7f060011;
        public static final int help_url=0x7f060008;
        public static final int input_gift_id=0x7f06000c;
        public static final int learn_more=0x7f060007;
        public static final int network_unconnected=0x7f060014;
        public static final int ok=0x7f06000d;
        public static final int pay_callback_toast=0x7f060026;
        public static final int pay_cancel=0x7f060001;
        public static final int please_wait=0x7f060012;
        public static final int qt_invalid=0x7f060025;
    }
}
