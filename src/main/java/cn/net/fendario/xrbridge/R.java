package cn.net.fendario.xrbridge;

public final class R {
    public static final class anim {
		public static final int dialog_enter=0x7f040000;
		public static final int dialog_exit=0x7f040001;
		public static final int enteralpha=0x7f040002;
		public static final int flash=0x7f040003;
		public static final int left_in=0x7f040004;
		public static final int left_out=0x7f040005;
		public static final int loading_animation=0x7f040006;
		public static final int login_btn=0x7f040007;
		public static final int logo=0x7f040008;
		public static final int outalpha=0x7f040009;
		public static final int popup_anim_in=0x7f04000a;
		public static final int popup_anim_out=0x7f04000b;
		public static final int push_top_in=0x7f04000c;
		public static final int push_top_out=0x7f04000d;
		public static final int right_in=0x7f04000e;
		public static final int right_out=0x7f04000f;
		public static final int rotate_left=0x7f040010;
		public static final int rotate_right=0x7f040011;
		public static final int scal_btn_hide=0x7f040012;
		public static final int scal_btn_show=0x7f040013;
		public static final int slide_left_in=0x7f040014;
		public static final int slide_left_out=0x7f040015;
		public static final int slide_right_in=0x7f040016;
		public static final int slide_right_out=0x7f040017;
		public static final int translate=0x7f040018;
	}
	public static final class array {
		public static final int rc_emoji_code=0x7f0a0001;
		public static final int rc_emoji_res=0x7f0a0000;
	}
	public static final class attr {
		public static final int RCActiveColor=0x7f010006;
		public static final int RCActiveType=0x7f01000d;
		public static final int RCCentered=0x7f01000a;
		public static final int RCCornerRadius=0x7f010001;
		public static final int RCDefDrawable=0x7f010003;
		public static final int RCFadeOut=0x7f01000b;
		public static final int RCInactiveColor=0x7f010007;
		public static final int RCInactiveType=0x7f01000c;
		public static final int RCMinShortSideSize=0x7f010000;
		public static final int RCRadius=0x7f010008;
		public static final int RCShape=0x7f010002;
		public static final int RCSideBuffer=0x7f010005;
		public static final int RCSnap=0x7f01000e;
		public static final int RCSpacing=0x7f010009;
		public static final int RCStyle=0x7f010004;
		public static final int max=0x7f010014;
		public static final int roundColor=0x7f01000f;
		public static final int roundProgressColor=0x7f010010;
		public static final int roundWidth=0x7f010011;
		public static final int style=0x7f010016;
		public static final int textColor=0x7f010012;
		public static final int textIsDisplayable=0x7f010015;
		public static final int textSize=0x7f010013;
	}
	public static final class bool {
		public static final int rc_is_show_warning_notification=0x7f080000;
		public static final int rc_play_audio_continuous=0x7f080001;
		public static final int rc_read_receipt=0x7f080002;
	}
	public static final class color {
		public static final int color_addtag_text_activated=0x7f060016;
		public static final int color_addtag_text_normal=0x7f060015;
		public static final int color_tag_text_activated=0x7f060014;
		public static final int color_tag_text_normal=0x7f060013;
		public static final int hintgrey=0x7f060010;
		public static final int match_item_select=0x7f060012;
		public static final int match_item_unselect=0x7f060011;
		public static final int rc_conversation_top_bg=0x7f060007;
		public static final int rc_draft_color=0x7f06000e;
		public static final int rc_input_bg=0x7f060009;
		public static final int rc_message_user_name=0x7f060005;
		public static final int rc_normal_bg=0x7f060004;
		public static final int rc_notice_normal=0x7f06000c;
		public static final int rc_notice_text=0x7f06000d;
		public static final int rc_notice_warning=0x7f06000b;
		public static final int rc_notification_bg=0x7f060006;
		public static final int rc_plugins_bg=0x7f060008;
		public static final int rc_text_color_primary=0x7f060000;
		public static final int rc_text_color_primary_inverse=0x7f060003;
		public static final int rc_text_color_secondary=0x7f060001;
		public static final int rc_text_color_tertiary=0x7f060002;
		public static final int rc_text_voice=0x7f06000a;
		public static final int rc_voice_color=0x7f06000f;
	}
	public static final class dimen {
		public static final int pad0=0x7f090003;
		public static final int pad1=0x7f090004;
		public static final int pad2=0x7f090005;
		public static final int pad3=0x7f090006;
		public static final int pad4=0x7f090007;
		public static final int pad5=0x7f090008;
		public static final int pad6=0x7f090009;
		public static final int pad7=0x7f09000a;
		public static final int pad8=0x7f09000b;
		public static final int pad9=0x7f09000c;
		public static final int rc_conversation_item_data_size=0x7f090001;
		public static final int rc_conversation_item_name_size=0x7f090000;
		public static final int rc_message_send_status_image_size=0x7f090002;
		public static final int rdo1=0x7f09000d;
		public static final int rdo2=0x7f09000e;
	}
	public static final class drawable {
		public static final int add_btn=0x7f020000;
		public static final int addfriend0=0x7f020001;
		public static final int addfriend1=0x7f020002;
		public static final int addtag_text_bg=0x7f020003;
		public static final int addtag_text_color=0x7f020004;
		public static final int arrow_down=0x7f020005;
		public static final int arrows=0x7f020006;
		public static final int bg_addtag_activated=0x7f020007;
		public static final int bg_addtag_normal=0x7f020008;
		public static final int bg_banner_notice=0x7f020009;
		public static final int bg_call=0x7f02000a;
		public static final int bg_call_selected=0x7f02000b;
		public static final int bg_call_unselected=0x7f02000c;
		public static final int bg_cardrecord_menu=0x7f02000d;
		public static final int bg_edittext=0x7f02000e;
		public static final int bg_head=0x7f02000f;
		public static final int bg_list_single=0x7f020010;
		public static final int bg_list_single_selected=0x7f020011;
		public static final int bg_list_single_unselected=0x7f020012;
		public static final int bg_match_item=0x7f020013;
		public static final int bg_match_way=0x7f020014;
		public static final int bg_people_select_partner=0x7f020015;
		public static final int bg_pk=0x7f020016;
		public static final int bg_pk_img=0x7f020017;
		public static final int bg_search=0x7f020018;
		public static final int bg_square=0x7f020019;
		public static final int bg_tag_activated=0x7f02001a;
		public static final int bg_tag_normal=0x7f02001b;
		public static final int bg_text=0x7f02001c;
		public static final int bg_time=0x7f02001d;
		public static final int bottom=0x7f02001e;
		public static final int btn_agree=0x7f02001f;
		public static final int btn_agree_selected=0x7f020020;
		public static final int btn_agree_unselected=0x7f020021;
		public static final int btn_back=0x7f020022;
		public static final int btn_back_selected=0x7f020023;
		public static final int btn_back_unselected=0x7f020024;
		public static final int btn_buy=0x7f020025;
		public static final int btn_buy_selected=0x7f020026;
		public static final int btn_buy_unselected=0x7f020027;
		public static final int btn_coin=0x7f020028;
		public static final int btn_coin_selected=0x7f020029;
		public static final int btn_coin_unselected=0x7f02002a;
		public static final int btn_del=0x7f02002b;
		public static final int btn_delete=0x7f02002c;
		public static final int btn_delete_selected=0x7f02002d;
		public static final int btn_delete_unselected=0x7f02002e;
		public static final int btn_gray=0x7f02002f;
		public static final int btn_green=0x7f020030;
		public static final int btn_green_selected=0x7f020031;
		public static final int btn_green_unselected=0x7f020032;
		public static final int btn_hui=0x7f020033;
		public static final int btn_loginout=0x7f020034;
		public static final int btn_loginout_selected=0x7f020035;
		public static final int btn_loginout_unselected=0x7f020036;
		public static final int btn_menu=0x7f020037;
		public static final int btn_menu_selected=0x7f020038;
		public static final int btn_menu_unselected=0x7f020039;
		public static final int btn_more=0x7f02003a;
		public static final int btn_more_selected=0x7f02003b;
		public static final int btn_more_unselected=0x7f02003c;
		public static final int btn_orange=0x7f02003d;
		public static final int btn_orange_selected=0x7f02003e;
		public static final int btn_orange_unselected=0x7f02003f;
		public static final int btn_pressed=0x7f020040;
		public static final int btn_radio=0x7f020041;
		public static final int btn_right2=0x7f020042;
		public static final int btn_right_search=0x7f020043;
		public static final int btn_right_selected=0x7f020044;
		public static final int btn_right_setting=0x7f020045;
		public static final int btn_right_tip=0x7f020046;
		public static final int btn_right_tip_selected=0x7f020047;
		public static final int btn_right_tip_unselected=0x7f020048;
		public static final int btn_right_unselected=0x7f020049;
		public static final int btn_search=0x7f02004a;
		public static final int btn_send=0x7f02004b;
		public static final int btn_send_green=0x7f02004c;
		public static final int btn_send_selected=0x7f02004d;
		public static final int btn_send_unselected=0x7f02004e;
		public static final int btn_unpressed=0x7f02004f;
		public static final int btn_useful=0x7f020050;
		public static final int btn_useful_small=0x7f020051;
		public static final int but_return=0x7f020052;
		public static final int butloginhi=0x7f020053;
		public static final int butloginno=0x7f020054;
		public static final int c=0x7f020055;
		public static final int card_add=0x7f020056;
		public static final int card_cut=0x7f020057;
		public static final int card_edit=0x7f020058;
		public static final int champion_match=0x7f020059;
		public static final int checkbox=0x7f02005a;
		public static final int checkbox_off=0x7f02005b;
		public static final int checkbox_on=0x7f02005c;
		public static final int choose=0x7f02005d;
		public static final int circle_selected=0x7f02005e;
		public static final int circle_unselected=0x7f02005f;
		public static final int clear=0x7f020060;
		public static final int comm_match=0x7f020061;
		public static final int contrast=0x7f020062;
		public static final int contrastselect=0x7f020063;
		public static final int copper=0x7f020064;
		public static final int create_group_logo=0x7f020065;
		public static final int csd_11=0x7f020066;
		public static final int csd_22=0x7f020067;
		public static final int csd_33=0x7f020068;
		public static final int d=0x7f020069;
		public static final int daily_match=0x7f02006a;
		public static final int dailytournament=0x7f02006b;
		public static final int defaultpic=0x7f02006c;
		public static final int del_btn_0=0x7f02006d;
		public static final int del_btn_1=0x7f02006e;
		public static final int del_dialog=0x7f02006f;
		public static final int del_right=0x7f020070;
		public static final int dialog_bg=0x7f020071;
		public static final int dialog_check_left_btn=0x7f020072;
		public static final int dialog_check_right_btn=0x7f020073;
		public static final int dialog_close=0x7f020074;
		public static final int dialog_left_btn=0x7f020075;
		public static final int dialog_left_btn_select=0x7f020076;
		public static final int dialog_middle=0x7f020077;
		public static final int dialog_right_btn=0x7f020078;
		public static final int dialog_right_btn_select=0x7f020079;
		public static final int dot_red=0x7f02007a;
		public static final int dot_red_bignum=0x7f02007b;
		public static final int dot_red_num=0x7f02007c;
		public static final int dot_selected=0x7f02007d;
		public static final int dot_unselect=0x7f02007e;
		public static final int ed_talk_people=0x7f02007f;
		public static final int emaillogo=0x7f020080;
		public static final int et_coin=0x7f020081;
		public static final int et_coin_selected=0x7f020082;
		public static final int fgroup=0x7f020083;
		public static final int first_1=0x7f020084;
		public static final int first_2=0x7f020085;
		public static final int first_3=0x7f020086;
		public static final int first_4=0x7f020087;
		public static final int flag_edit=0x7f020088;
		public static final int foot_select=0x7f020089;
		public static final int fpk_match=0x7f02008a;
		public static final int frame=0x7f02008b;
		public static final int friend_search_result=0x7f02008c;
		public static final int gold=0x7f02008d;
		public static final int group_default=0x7f02008e;
		public static final int group_match=0x7f02008f;
		public static final int group_members_btn=0x7f020090;
		public static final int group_members_normal=0x7f020091;
		public static final int group_members_pressed=0x7f020092;
		public static final int h=0x7f020093;
		public static final int header_back=0x7f020094;
		public static final int huabian=0x7f020095;
		public static final int icon=0x7f020096;
		public static final int icon_by=0x7f020097;
		public static final int icon_c_b=0x7f020098;
		public static final int icon_c_s1=0x7f020099;
		public static final int icon_circle=0x7f02009a;
		public static final int icon_d_b=0x7f02009b;
		public static final int icon_d_s1=0x7f02009c;
		public static final int icon_h_b=0x7f02009d;
		public static final int icon_h_s1=0x7f02009e;
		public static final int icon_jiantou=0x7f02009f;
		public static final int icon_jiantou_yellow=0x7f0200a0;
		public static final int icon_jr=0x7f0200a1;
		public static final int icon_js=0x7f0200a2;
		public static final int icon_lm=0x7f0200a3;
		public static final int icon_nt_b=0x7f0200a4;
		public static final int icon_people=0x7f0200a5;
		public static final int icon_qq=0x7f0200a6;
		public static final int icon_qr=0x7f0200a7;
		public static final int icon_radio_select=0x7f0200a8;
		public static final int icon_radio_unselect=0x7f0200a9;
		public static final int icon_s_b=0x7f0200aa;
		public static final int icon_s_s1=0x7f0200ab;
		public static final int icon_search=0x7f0200ac;
		public static final int icon_th=0x7f0200ad;
		public static final int icon_xc=0x7f0200ae;
		public static final int icon_zy=0x7f0200af;
		public static final int images_off=0x7f0200b0;
		public static final int images_on=0x7f0200b1;
		public static final int img_camera=0x7f0200b2;
		public static final int img_default=0x7f0200b3;
		public static final int imp_match=0x7f0200b4;
		public static final int impb_gpmatch=0x7f0200b5;
		public static final int impb_history=0x7f0200b6;
		public static final int impb_offline=0x7f0200b7;
		public static final int infoicon=0x7f0200b8;
		public static final int item=0x7f0200b9;
		public static final int item_list_single=0x7f0200ba;
		public static final int item_list_single_blue=0x7f0200bb;
		public static final int item_list_single_selected=0x7f0200bc;
		public static final int item_list_up=0x7f0200bd;
		public static final int item_list_up_selected=0x7f0200be;
		public static final int item_list_up_unselected=0x7f0200bf;
		public static final int jia_more_btn=0x7f0200c0;
		public static final int jia_more_normal=0x7f0200c1;
		public static final int jia_more_pressed=0x7f0200c2;
		public static final int joinmatch_btn=0x7f0200c3;
		public static final int joinmatch_btn_normal=0x7f0200c4;
		public static final int joinmatch_btn_pressed=0x7f0200c5;
		public static final int lable_logo=0x7f0200c6;
		public static final int line=0x7f0200c7;
		public static final int linen=0x7f020259;
		public static final int loading_back=0x7f0200c8;
		public static final int loading_icon=0x7f0200c9;
		public static final int login_btn=0x7f0200ca;
		public static final int login_edittext=0x7f0200cb;
		public static final int logininput=0x7f0200cc;
		public static final int mask=0x7f0200cd;
		public static final int match_btn=0x7f0200ce;
		public static final int match_history_btn=0x7f0200cf;
		public static final int match_history_normal=0x7f0200d0;
		public static final int match_history_pressed=0x7f0200d1;
		public static final int menu_bg=0x7f0200d2;
		public static final int menu_select=0x7f0200d3;
		public static final int more=0x7f0200d4;
		public static final int mp_match=0x7f0200d5;
		public static final int msg_unread=0x7f0200d6;
		public static final int msp_demo_title=0x7f0200d7;
		public static final int msp_demo_title_bg=0x7f0200d8;
		public static final int myself_head=0x7f0200d9;
		public static final int myself_head_below=0x7f0200da;
		public static final int no1=0x7f0200db;
		public static final int no2=0x7f0200dc;
		public static final int no3=0x7f0200dd;
		public static final int noavatar_big=0x7f0200de;
		public static final int offline_btn=0x7f0200df;
		public static final int offline_btn_select=0x7f0200e0;
		public static final int offline_btn_unselect=0x7f0200e1;
		public static final int offline_close=0x7f0200e2;
		public static final int offline_close_over=0x7f0200e3;
		public static final int offline_open=0x7f0200e4;
		public static final int offline_open_over=0x7f0200e5;
		public static final int onoff_btn=0x7f0200e6;
		public static final int people_four_bg=0x7f0200e7;
		public static final int people_match_bg=0x7f0200e8;
		public static final int people_match_bg2=0x7f0200e9;
		public static final int photo_border=0x7f0200ea;
		public static final int picshaw=0x7f0200eb;
		public static final int pkempty=0x7f0200ec;
		public static final int pkr_match=0x7f0200ed;
		public static final int point_unread=0x7f0200ee;
		public static final int pwdlogo=0x7f0200ef;
		public static final int qrcode=0x7f0200f0;
		public static final int quick_match=0x7f0200f1;
		public static final int radio_btn_bisai=0x7f0200f2;
		public static final int radio_btn_friend=0x7f0200f3;
		public static final int radio_btn_msg=0x7f0200f4;
		public static final int radio_btn_myself=0x7f0200f5;
		public static final int rc_add_people=0x7f0200f6;
		public static final int rc_an_voice_receive=0x7f0200f7;
		public static final int rc_an_voice_sent=0x7f0200f8;
		public static final int rc_bar_back=0x7f0200f9;
		public static final int rc_bar_logo=0x7f0200fa;
		public static final int rc_bar_more=0x7f0200fb;
		public static final int rc_bg_albums_spinner=0x7f0200fc;
		public static final int rc_bg_editinput=0x7f0200fd;
		public static final int rc_bg_item=0x7f0200fe;
		public static final int rc_bg_menu=0x7f0200ff;
		public static final int rc_bg_text_hover=0x7f020100;
		public static final int rc_bg_text_normal=0x7f020101;
		public static final int rc_bg_voice_popup=0x7f020102;
		public static final int rc_btn_answer_selector=0x7f020103;
		public static final int rc_btn_finish_selector=0x7f020104;
		public static final int rc_btn_hands_free_selector=0x7f020105;
		public static final int rc_btn_input=0x7f020106;
		public static final int rc_btn_over_selector=0x7f020107;
		public static final int rc_btn_pub_service_enter_hover=0x7f020108;
		public static final int rc_btn_pub_service_enter_normal=0x7f020109;
		public static final int rc_btn_pub_service_follow_hover=0x7f02010a;
		public static final int rc_btn_pub_service_follow_normal=0x7f02010b;
		public static final int rc_btn_public_service_enter_selector=0x7f02010c;
		public static final int rc_btn_public_service_unfollow_selector=0x7f02010d;
		public static final int rc_btn_refuse_selector=0x7f02010e;
		public static final int rc_btn_send=0x7f02010f;
		public static final int rc_btn_send_hover=0x7f020110;
		public static final int rc_btn_send_normal=0x7f020111;
		public static final int rc_btn_sound_off_selector=0x7f020112;
		public static final int rc_btn_voice=0x7f020113;
		public static final int rc_btn_voice_hover=0x7f020114;
		public static final int rc_btn_voice_normal=0x7f020115;
		public static final int rc_call_answer=0x7f020116;
		public static final int rc_call_answer_down=0x7f020117;
		public static final int rc_call_over=0x7f020118;
		public static final int rc_call_over_down=0x7f020119;
		public static final int rc_call_refuse=0x7f02011a;
		public static final int rc_call_refuse_down=0x7f02011b;
		public static final int rc_checkbox_normal=0x7f02011c;
		public static final int rc_checkbox_pressed=0x7f02011d;
		public static final int rc_conversation_list_msg_send_failure=0x7f02011e;
		public static final int rc_conversation_list_msg_sending=0x7f02011f;
		public static final int rc_conversation_newmsg=0x7f020120;
		public static final int rc_default_discussion_portrait=0x7f020121;
		public static final int rc_default_group_portrait=0x7f020122;
		public static final int rc_default_portrait=0x7f020123;
		public static final int rc_ed_pub_service_search_hover=0x7f020124;
		public static final int rc_ed_pub_service_search_normal=0x7f020125;
		public static final int rc_ed_public_service_search_selector=0x7f020126;
		public static final int rc_group_default_portrait=0x7f020127;
		public static final int rc_hands_free=0x7f020128;
		public static final int rc_hands_free_disable=0x7f020129;
		public static final int rc_hands_free_down=0x7f02012a;
		public static final int rc_ic_albums_checked=0x7f02012b;
		public static final int rc_ic_albums_normal=0x7f02012c;
		public static final int rc_ic_bubble_left=0x7f02012d;
		public static final int rc_ic_bubble_no_left=0x7f02012e;
		public static final int rc_ic_bubble_no_right=0x7f02012f;
		public static final int rc_ic_bubble_right=0x7f020130;
		public static final int rc_ic_bubble_white=0x7f020131;
		public static final int rc_ic_camera=0x7f020132;
		public static final int rc_ic_def_coversation_portrait=0x7f020133;
		public static final int rc_ic_def_msg_portrait=0x7f020134;
		public static final int rc_ic_def_rich_content=0x7f020135;
		public static final int rc_ic_delete=0x7f020136;
		public static final int rc_ic_emoji_block=0x7f020137;
		public static final int rc_ic_extend=0x7f020138;
		public static final int rc_ic_extend_normal=0x7f020139;
		public static final int rc_ic_extend_selected=0x7f02013a;
		public static final int rc_ic_keyboard=0x7f02013b;
		public static final int rc_ic_keyboard_normal=0x7f02013c;
		public static final int rc_ic_keyboard_selected=0x7f02013d;
		public static final int rc_ic_location=0x7f02013e;
		public static final int rc_ic_location_item_default=0x7f02013f;
		public static final int rc_ic_menu_keyboard=0x7f020140;
		public static final int rc_ic_message_block=0x7f020141;
		public static final int rc_ic_notice_loading=0x7f020142;
		public static final int rc_ic_notice_point=0x7f020143;
		public static final int rc_ic_notice_wraning=0x7f020144;
		public static final int rc_ic_phone=0x7f020145;
		public static final int rc_ic_picture=0x7f020146;
		public static final int rc_ic_portrait_voip=0x7f020147;
		public static final int rc_ic_setting_friends_add=0x7f020148;
		public static final int rc_ic_setting_friends_delete=0x7f020149;
		public static final int rc_ic_smiley=0x7f02014a;
		public static final int rc_ic_smiley_normal=0x7f02014b;
		public static final int rc_ic_smiley_selected=0x7f02014c;
		public static final int rc_ic_text=0x7f02014d;
		public static final int rc_ic_trangle=0x7f02014e;
		public static final int rc_ic_voice=0x7f02014f;
		public static final int rc_ic_voice_normal=0x7f020150;
		public static final int rc_ic_voice_receive=0x7f020151;
		public static final int rc_ic_voice_receive_play1=0x7f020152;
		public static final int rc_ic_voice_receive_play2=0x7f020153;
		public static final int rc_ic_voice_receive_play3=0x7f020154;
		public static final int rc_ic_voice_selected=0x7f020155;
		public static final int rc_ic_voice_sent=0x7f020156;
		public static final int rc_ic_voice_sent_play1=0x7f020157;
		public static final int rc_ic_voice_sent_play2=0x7f020158;
		public static final int rc_ic_voice_sent_play3=0x7f020159;
		public static final int rc_ic_volume_1=0x7f02015a;
		public static final int rc_ic_volume_2=0x7f02015b;
		public static final int rc_ic_volume_3=0x7f02015c;
		public static final int rc_ic_volume_4=0x7f02015d;
		public static final int rc_ic_volume_5=0x7f02015e;
		public static final int rc_ic_volume_6=0x7f02015f;
		public static final int rc_ic_volume_7=0x7f020160;
		public static final int rc_ic_volume_8=0x7f020161;
		public static final int rc_ic_volume_cancel=0x7f020162;
		public static final int rc_ic_volume_wraning=0x7f020163;
		public static final int rc_ic_warning=0x7f020164;
		public static final int rc_img_camera=0x7f020165;
		public static final int rc_item_list_selector=0x7f020166;
		public static final int rc_item_top_list_selector=0x7f020167;
		public static final int rc_loading=0x7f020168;
		public static final int rc_mebmer_delete=0x7f020169;
		public static final int rc_photo_checkbox=0x7f02016a;
		public static final int rc_precheckbox_normal=0x7f02016b;
		public static final int rc_precheckbox_pressed=0x7f02016c;
		public static final int rc_preview_checkbox=0x7f02016d;
		public static final int rc_progress_sending_style=0x7f02016e;
		public static final int rc_public_service_menu_bg=0x7f02016f;
		public static final int rc_radio_button_off=0x7f020170;
		public static final int rc_radio_button_on=0x7f020171;
		public static final int rc_read_receipt=0x7f020172;
		public static final int rc_receive_voice_one=0x7f020173;
		public static final int rc_receive_voice_three=0x7f020174;
		public static final int rc_receive_voice_two=0x7f020175;
		public static final int rc_send_voice_one=0x7f020176;
		public static final int rc_send_voice_three=0x7f020177;
		public static final int rc_send_voice_two=0x7f020178;
		public static final int rc_sound_off=0x7f020179;
		public static final int rc_sound_off_disable=0x7f02017a;
		public static final int rc_sound_off_down=0x7f02017b;
		public static final int rc_switch_btn=0x7f02017c;
		public static final int rc_unread_count_bg=0x7f02017d;
		public static final int rc_unread_message_count=0x7f02017e;
		public static final int rc_unread_remind_without_count=0x7f02017f;
		public static final int rc_voice_icon_left=0x7f020180;
		public static final int rc_voice_icon_right=0x7f020181;
		public static final int rc_voice_unread=0x7f020182;
		public static final int rc_voide_message_unread=0x7f020183;
		public static final int rc_volume_four=0x7f020184;
		public static final int rc_volume_one=0x7f020185;
		public static final int rc_volume_three=0x7f020186;
		public static final int rc_volume_two=0x7f020187;
		public static final int rc_volume_zero=0x7f020188;
		public static final int refresh_list_pull_down=0x7f020189;
		public static final int refresh_list_release_up=0x7f02018a;
		public static final int reset=0x7f02018b;
		public static final int result_back=0x7f02018c;
		public static final int result_vs=0x7f02018d;
		public static final int right_close=0x7f02018e;
		public static final int right_search_select=0x7f02018f;
		public static final int right_search_unselect=0x7f020190;
		public static final int right_setting_select=0x7f020191;
		public static final int right_setting_unselect=0x7f020192;
		public static final int robot=0x7f020193;
		public static final int s=0x7f020194;
		public static final int sayc_match=0x7f020195;
		public static final int score_line_left=0x7f020196;
		public static final int score_line_right=0x7f020197;
		public static final int score_line_top=0x7f020198;
		public static final int screen_background_black=0x7f020256;
		public static final int search_group_logo=0x7f020199;
		public static final int search_selected=0x7f02019a;
		public static final int search_unselected=0x7f02019b;
		public static final int send0=0x7f02019c;
		public static final int send1=0x7f02019d;
		public static final int share_btn=0x7f02019e;
		public static final int share_btn_0=0x7f02019f;
		public static final int share_btn_1=0x7f0201a0;
		public static final int silver=0x7f0201a1;
		public static final int split_bar=0x7f0201a2;
		public static final int start=0x7f0201a3;
		public static final int start_one=0x7f0201a4;
		public static final int start_three=0x7f0201a5;
		public static final int store_logo=0x7f0201a6;
		public static final int student_default=0x7f0201a7;
		public static final int svip1=0x7f0201a8;
		public static final int svip2=0x7f0201a9;
		public static final int swiss_match=0x7f0201aa;
		public static final int tab=0x7f0201ab;
		public static final int tab_selected_bisai=0x7f0201ac;
		public static final int tab_selected_friend=0x7f0201ad;
		public static final int tab_selected_msg=0x7f0201ae;
		public static final int tab_selected_myself=0x7f0201af;
		public static final int tab_unread_bg=0x7f0201b0;
		public static final int tab_unselected_bisai=0x7f0201b1;
		public static final int tab_unselected_friend=0x7f0201b2;
		public static final int tab_unselected_msg=0x7f0201b3;
		public static final int tab_unselected_myself=0x7f0201b4;
		public static final int tabbar=0x7f0201b5;
		public static final int tag_text_bg=0x7f0201b6;
		public static final int tag_text_color=0x7f0201b7;
		public static final int talk_me=0x7f0201b8;
		public static final int talk_me_selected=0x7f0201b9;
		public static final int talk_me_unselected=0x7f0201ba;
		public static final int talk_msg_bg=0x7f0201bb;
		public static final int talk_msgeidttext=0x7f0201bc;
		public static final int talk_other=0x7f0201bd;
		public static final int talk_other_selected=0x7f0201be;
		public static final int talk_other_unselected=0x7f0201bf;
		public static final int talk_sendbtn=0x7f0201c0;
		public static final int talk_title=0x7f0201c1;
		public static final int talkbg_me=0x7f0201c2;
		public static final int talkbg_other=0x7f0201c3;
		public static final int text_bg=0x7f0201c4;
		public static final int text_cardrecord_menu=0x7f0201c5;
		public static final int time_bg=0x7f0201c6;
		public static final int title_function_bg=0x7f0201c7;
		public static final int tournament=0x7f0201c8;
		public static final int translucent_background=0x7f020257;
		public static final int transparent_background=0x7f020258;
		public static final int u1f004=0x7f0201c9;
		public static final int u1f30f=0x7f0201ca;
		public static final int u1f319=0x7f0201cb;
		public static final int u1f332=0x7f0201cc;
		public static final int u1f339=0x7f0201cd;
		public static final int u1f33b=0x7f0201ce;
		public static final int u1f349=0x7f0201cf;
		public static final int u1f356=0x7f0201d0;
		public static final int u1f35a=0x7f0201d1;
		public static final int u1f366=0x7f0201d2;
		public static final int u1f36b=0x7f0201d3;
		public static final int u1f377=0x7f0201d4;
		public static final int u1f37b=0x7f0201d5;
		public static final int u1f381=0x7f0201d6;
		public static final int u1f382=0x7f0201d7;
		public static final int u1f384=0x7f0201d8;
		public static final int u1f389=0x7f0201d9;
		public static final int u1f393=0x7f0201da;
		public static final int u1f3a4=0x7f0201db;
		public static final int u1f3b2=0x7f0201dc;
		public static final int u1f3b5=0x7f0201dd;
		public static final int u1f3c0=0x7f0201de;
		public static final int u1f3c2=0x7f0201df;
		public static final int u1f3e1=0x7f0201e0;
		public static final int u1f434=0x7f0201e1;
		public static final int u1f436=0x7f0201e2;
		public static final int u1f437=0x7f0201e3;
		public static final int u1f44a=0x7f0201e4;
		public static final int u1f44c=0x7f0201e5;
		public static final int u1f44d=0x7f0201e6;
		public static final int u1f44e=0x7f0201e7;
		public static final int u1f44f=0x7f0201e8;
		public static final int u1f451=0x7f0201e9;
		public static final int u1f46a=0x7f0201ea;
		public static final int u1f46b=0x7f0201eb;
		public static final int u1f47b=0x7f0201ec;
		public static final int u1f47c=0x7f0201ed;
		public static final int u1f47d=0x7f0201ee;
		public static final int u1f47f=0x7f0201ef;
		public static final int u1f484=0x7f0201f0;
		public static final int u1f48a=0x7f0201f1;
		public static final int u1f48b=0x7f0201f2;
		public static final int u1f48d=0x7f0201f3;
		public static final int u1f494=0x7f0201f4;
		public static final int u1f4a1=0x7f0201f5;
		public static final int u1f4a2=0x7f0201f6;
		public static final int u1f4a3=0x7f0201f7;
		public static final int u1f4a4=0x7f0201f8;
		public static final int u1f4a9=0x7f0201f9;
		public static final int u1f4aa=0x7f0201fa;
		public static final int u1f4b0=0x7f0201fb;
		public static final int u1f4da=0x7f0201fc;
		public static final int u1f4de=0x7f0201fd;
		public static final int u1f4e2=0x7f0201fe;
		public static final int u1f525=0x7f0201ff;
		public static final int u1f52b=0x7f020200;
		public static final int u1f556=0x7f020201;
		public static final int u1f600=0x7f020202;
		public static final int u1f601=0x7f020203;
		public static final int u1f602=0x7f020204;
		public static final int u1f603=0x7f020205;
		public static final int u1f605=0x7f020206;
		public static final int u1f606=0x7f020207;
		public static final int u1f607=0x7f020208;
		public static final int u1f608=0x7f020209;
		public static final int u1f609=0x7f02020a;
		public static final int u1f60a=0x7f02020b;
		public static final int u1f60b=0x7f02020c;
		public static final int u1f60c=0x7f02020d;
		public static final int u1f60d=0x7f02020e;
		public static final int u1f60e=0x7f02020f;
		public static final int u1f60f=0x7f020210;
		public static final int u1f611=0x7f020211;
		public static final int u1f612=0x7f020212;
		public static final int u1f613=0x7f020213;
		public static final int u1f614=0x7f020214;
		public static final int u1f615=0x7f020215;
		public static final int u1f616=0x7f020216;
		public static final int u1f618=0x7f020217;
		public static final int u1f61a=0x7f020218;
		public static final int u1f61c=0x7f020219;
		public static final int u1f61d=0x7f02021a;
		public static final int u1f61e=0x7f02021b;
		public static final int u1f61f=0x7f02021c;
		public static final int u1f621=0x7f02021d;
		public static final int u1f622=0x7f02021e;
		public static final int u1f623=0x7f02021f;
		public static final int u1f624=0x7f020220;
		public static final int u1f628=0x7f020221;
		public static final int u1f629=0x7f020222;
		public static final int u1f62a=0x7f020223;
		public static final int u1f62b=0x7f020224;
		public static final int u1f62c=0x7f020225;
		public static final int u1f62d=0x7f020226;
		public static final int u1f62e=0x7f020227;
		public static final int u1f62f=0x7f020228;
		public static final int u1f630=0x7f020229;
		public static final int u1f631=0x7f02022a;
		public static final int u1f632=0x7f02022b;
		public static final int u1f633=0x7f02022c;
		public static final int u1f634=0x7f02022d;
		public static final int u1f635=0x7f02022e;
		public static final int u1f636=0x7f02022f;
		public static final int u1f637=0x7f020230;
		public static final int u1f648=0x7f020231;
		public static final int u1f649=0x7f020232;
		public static final int u1f64a=0x7f020233;
		public static final int u1f64f=0x7f020234;
		public static final int u1f680=0x7f020235;
		public static final int u1f6ab=0x7f020236;
		public static final int u1f6b2=0x7f020237;
		public static final int u1f6bf=0x7f020238;
		public static final int u23f0=0x7f020239;
		public static final int u23f3=0x7f02023a;
		public static final int u2600=0x7f02023b;
		public static final int u2601=0x7f02023c;
		public static final int u2614=0x7f02023d;
		public static final int u2615=0x7f02023e;
		public static final int u261d=0x7f02023f;
		public static final int u263a=0x7f020240;
		public static final int u26a1=0x7f020241;
		public static final int u26bd=0x7f020242;
		public static final int u26c4=0x7f020243;
		public static final int u26c5=0x7f020244;
		public static final int u270a=0x7f020245;
		public static final int u270b=0x7f020246;
		public static final int u270c=0x7f020247;
		public static final int u270f=0x7f020248;
		public static final int u2744=0x7f020249;
		public static final int u2b50=0x7f02024a;
		public static final int unread=0x7f02024b;
		public static final int vip1=0x7f02024c;
		public static final int vip2=0x7f02024d;
		public static final int vs=0x7f02024e;
		public static final int win_left=0x7f02024f;
		public static final int win_right=0x7f020250;
		public static final int wx_logo=0x7f020251;
		public static final int wxf_logo=0x7f020252;
		public static final int x=0x7f020253;
		public static final int xx=0x7f020254;
		public static final int zhushou=0x7f020255;
	}
	public static final class id {
		public static final int C=0x7f0b0035;
		public static final int CE=0x7f0b0036;
		public static final int CES=0x7f0b0037;
		public static final int CS=0x7f0b0038;
		public static final int CSE=0x7f0b0039;
		public static final int EC=0x7f0b003a;
		public static final int ECS=0x7f0b003b;
		public static final int FILL=0x7f0b0040;
		public static final int RCFill=0x7f0b003e;
		public static final int RCStroke=0x7f0b003f;
		public static final int SC=0x7f0b003c;
		public static final int SCE=0x7f0b003d;
		public static final int STROKE=0x7f0b0041;
		public static final int account=0x7f0b02b3;
		public static final int action_settings=0x7f0b02ff;
		public static final int addBtn=0x7f0b00a1;
		public static final int addMember=0x7f0b00d4;
		public static final int add_edit=0x7f0b00eb;
		public static final int addtag_layout=0x7f0b00ea;
		public static final int agreement=0x7f0b02d9;
		public static final int allowmatch=0x7f0b00d5;
		public static final int alowjoin=0x7f0b00d7;
		public static final int alowsearch=0x7f0b00d8;
		public static final int amount=0x7f0b01f1;
		public static final int answer_id=0x7f0b02a2;
		public static final int arrange_label=0x7f0b007a;
		public static final int arrow=0x7f0b0291;
		public static final int asc_label=0x7f0b00a2;
		public static final int back=0x7f0b0272;
		public static final int bg_text=0x7f0b0048;
		public static final int bottom=0x7f0b010d;
		public static final int bs=0x7f0b0203;
		public static final int btn=0x7f0b00c5;
		public static final int btn0=0x7f0b00fd;
		public static final int btn1=0x7f0b00fe;
		public static final int btn2=0x7f0b00ff;
		public static final int btn3=0x7f0b0100;
		public static final int btn4=0x7f0b0101;
		public static final int btn5=0x7f0b0102;
		public static final int btn6=0x7f0b0103;
		public static final int btn7=0x7f0b0104;
		public static final int btn8=0x7f0b0105;
		public static final int btn9=0x7f0b0106;
		public static final int btn_accept=0x7f0b01a3;
		public static final int btn_add=0x7f0b0236;
		public static final int btn_agree=0x7f0b0264;
		public static final int btn_back=0x7f0b005f;
		public static final int btn_cancel=0x7f0b0299;
		public static final int btn_close=0x7f0b02e2;
		public static final int btn_delete=0x7f0b025c;
		public static final int btn_dy1_1=0x7f0b015a;
		public static final int btn_dy1_2=0x7f0b015b;
		public static final int btn_dy1_3=0x7f0b015c;
		public static final int btn_dy1_4=0x7f0b015d;
		public static final int btn_dy1_5=0x7f0b015e;
		public static final int btn_dy1_6=0x7f0b015f;
		public static final int btn_dy1_7=0x7f0b0160;
		public static final int btn_dy2_1=0x7f0b0161;
		public static final int btn_dy2_2=0x7f0b0162;
		public static final int btn_dy2_3=0x7f0b0163;
		public static final int btn_dy2_4=0x7f0b0164;
		public static final int btn_dy2_5=0x7f0b0165;
		public static final int btn_dy3_1=0x7f0b0166;
		public static final int btn_dy3_2=0x7f0b0167;
		public static final int btn_dy3_3=0x7f0b0168;
		public static final int btn_dyf1_pass=0x7f0b0154;
		public static final int btn_dyf2_1=0x7f0b0155;
		public static final int btn_dyf2_2=0x7f0b0156;
		public static final int btn_dyf2_3=0x7f0b0157;
		public static final int btn_dyf2_4=0x7f0b0158;
		public static final int btn_first1_1=0x7f0b016a;
		public static final int btn_first1_2=0x7f0b016b;
		public static final int btn_first1_3=0x7f0b016c;
		public static final int btn_first1_4=0x7f0b016d;
		public static final int btn_first1_5=0x7f0b016e;
		public static final int btn_first2_1=0x7f0b016f;
		public static final int btn_first2_10=0x7f0b0173;
		public static final int btn_first2_11=0x7f0b0172;
		public static final int btn_first2_12=0x7f0b0171;
		public static final int btn_first2_13=0x7f0b0170;
		public static final int btn_first2_2=0x7f0b017b;
		public static final int btn_first2_3=0x7f0b017a;
		public static final int btn_first2_4=0x7f0b0179;
		public static final int btn_first2_5=0x7f0b0178;
		public static final int btn_first2_6=0x7f0b0177;
		public static final int btn_first2_7=0x7f0b0176;
		public static final int btn_first2_8=0x7f0b0175;
		public static final int btn_first2_9=0x7f0b0174;
		public static final int btn_inmatch=0x7f0b0084;
		public static final int btn_isOK=0x7f0b029b;
		public static final int btn_loginout=0x7f0b012d;
		public static final int btn_look=0x7f0b0082;
		public static final int btn_match=0x7f0b013d;
		public static final int btn_next=0x7f0b0075;
		public static final int btn_pay=0x7f0b01f5;
		public static final int btn_pk=0x7f0b01ab;
		public static final int btn_pk_h=0x7f0b01bf;
		public static final int btn_pk_m=0x7f0b01c9;
		public static final int btn_play=0x7f0b01ec;
		public static final int btn_quit_group=0x7f0b00dd;
		public static final int btn_record=0x7f0b01eb;
		public static final int btn_refuse=0x7f0b01a2;
		public static final int btn_regist=0x7f0b01ea;
		public static final int btn_resend=0x7f0b02d4;
		public static final int btn_result1_1=0x7f0b017d;
		public static final int btn_result1_10=0x7f0b0186;
		public static final int btn_result1_11=0x7f0b0187;
		public static final int btn_result1_12=0x7f0b0188;
		public static final int btn_result1_13=0x7f0b0189;
		public static final int btn_result1_14=0x7f0b018a;
		public static final int btn_result1_2=0x7f0b017e;
		public static final int btn_result1_3=0x7f0b017f;
		public static final int btn_result1_4=0x7f0b0180;
		public static final int btn_result1_5=0x7f0b0181;
		public static final int btn_result1_6=0x7f0b0182;
		public static final int btn_result1_7=0x7f0b0183;
		public static final int btn_result1_8=0x7f0b0184;
		public static final int btn_result1_9=0x7f0b0185;
		public static final int btn_right=0x7f0b0061;
		public static final int btn_right_left=0x7f0b023c;
		public static final int btn_right_right=0x7f0b023d;
		public static final int btn_score=0x7f0b0083;
		public static final int btn_score_reset=0x7f0b011c;
		public static final int btn_signup=0x7f0b01df;
		public static final int btn_status=0x7f0b0247;
		public static final int btn_store=0x7f0b02fb;
		public static final int btn_submit=0x7f0b008b;
		public static final int btn_sure=0x7f0b0227;
		public static final int btn_time=0x7f0b025e;
		public static final int btn_type=0x7f0b0121;
		public static final int btn_unread=0x7f0b025a;
		public static final int btn_wx=0x7f0b02f7;
		public static final int btn_wxf=0x7f0b02f9;
		public static final int but_getCode=0x7f0b01fd;
		public static final int button1=0x7f0b02ac;
		public static final int byimg=0x7f0b00aa;
		public static final int bylayout=0x7f0b00a9;
		public static final int bytxt=0x7f0b00ab;
		public static final int call_finish=0x7f0b02a3;
		public static final int calling_state=0x7f0b02a7;
		public static final int cancel=0x7f0b0201;
		public static final int cancel_btn=0x7f0b0215;
		public static final int check=0x7f0b0281;
		public static final int checkbox=0x7f0b028e;
		public static final int checkbox_select=0x7f0b0233;
		public static final int checkcode=0x7f0b01dc;
		public static final int choose=0x7f0b0202;
		public static final int circle=0x7f0b0033;
		public static final int clearLayout=0x7f0b02d8;
		public static final int close=0x7f0b02e1;
		public static final int comment=0x7f0b0212;
		public static final int confirm=0x7f0b01fe;
		public static final int confirm_btn=0x7f0b0216;
		public static final int confirmpwd=0x7f0b0096;
		public static final int container=0x7f0b029f;
		public static final int conversation=0x7f0b01ed;
		public static final int conversationlist=0x7f0b005d;
		public static final int cp_match=0x7f0b02dd;
		public static final int create_group=0x7f0b02f0;
		public static final int createtime=0x7f0b01ef;
		public static final int date=0x7f0b0240;
		public static final int deal=0x7f0b0257;
		public static final int dealImg=0x7f0b0288;
		public static final int dealView=0x7f0b005c;
		public static final int dealer=0x7f0b004e;
		public static final int dealman=0x7f0b0258;
		public static final int decs_label=0x7f0b00a3;
		public static final int des=0x7f0b0142;
		public static final int description=0x7f0b0293;
		public static final int dialog=0x7f0b0218;
		public static final int dialog_radio=0x7f0b0228;
		public static final int dialog_select=0x7f0b021b;
		public static final int dialog_sure=0x7f0b022b;
		public static final int dialog_view=0x7f0b0265;
		public static final int donwload_notifaction_progressBar=0x7f0b022d;
		public static final int dotLayout=0x7f0b0080;
		public static final int edit_jiantou=0x7f0b00ce;
		public static final int edit_msg=0x7f0b00c9;
		public static final int eds=0x7f0b01e2;
		public static final int enter=0x7f0b02b6;
		public static final int entergame=0x7f0b00d0;
		public static final int entryLayout=0x7f0b02d6;
		public static final int et_bonus=0x7f0b0088;
		public static final int et_code=0x7f0b01e3;
		public static final int et_content=0x7f0b0091;
		public static final int et_cpname=0x7f0b0085;
		public static final int et_msisdn=0x7f0b0087;
		public static final int et_name=0x7f0b0086;
		public static final int et_num=0x7f0b0070;
		public static final int et_search=0x7f0b009e;
		public static final int et_send_msg=0x7f0b00a0;
		public static final int exp=0x7f0b0231;
		public static final int face=0x7f0b00a4;
		public static final int filename=0x7f0b022c;
		public static final int fimg=0x7f0b0239;
		public static final int find_group=0x7f0b02f2;
		public static final int find_password=0x7f0b00f2;
		public static final int flipper=0x7f0b00f4;
		public static final int fname=0x7f0b023a;
		public static final int follow=0x7f0b02b7;
		public static final int foot=0x7f0b0078;
		public static final int friend_label=0x7f0b01d1;
		public static final int friend_list_view=0x7f0b0045;
		public static final int friend_match=0x7f0b02dc;
		public static final int func=0x7f0b02b5;
		public static final int gname=0x7f0b00d1;
		public static final int groupMsg=0x7f0b00db;
		public static final int group_match=0x7f0b00cb;
		public static final int group_match_operators=0x7f0b00ca;
		public static final int group_members=0x7f0b00cc;
		public static final int group_secret=0x7f0b00d6;
		public static final int grouppwd=0x7f0b00c7;
		public static final int gv=0x7f0b01d0;
		public static final int hands_off_id=0x7f0b02aa;
		public static final int head=0x7f0b0042;
		public static final int head1=0x7f0b0064;
		public static final int headerReturn=0x7f0b02f4;
		public static final int headerTitle=0x7f0b02f5;
		public static final int hight=0x7f0b02e4;
		public static final int horizontalScrollView=0x7f0b00fb;
		public static final int hsv=0x7f0b0296;
		public static final int icode=0x7f0b02d7;
		public static final int ignore=0x7f0b01de;
		public static final int image=0x7f0b02e0;
		public static final int image1=0x7f0b0205;
		public static final int image2=0x7f0b0209;
		public static final int imageView1=0x7f0b02f1;
		public static final int img=0x7f0b0109;
		public static final int img1=0x7f0b0107;
		public static final int img2=0x7f0b019e;
		public static final int img_My=0x7f0b02e8;
		public static final int img_choose=0x7f0b0261;
		public static final int img_csd=0x7f0b0113;
		public static final int img_dialog=0x7f0b0266;
		public static final int img_e=0x7f0b0198;
		public static final int img_friend=0x7f0b02eb;
		public static final int img_left=0x7f0b0252;
		public static final int img_n=0x7f0b018f;
		public static final int img_portrait=0x7f0b0234;
		public static final int img_qb=0x7f0b010f;
		public static final int img_s=0x7f0b019b;
		public static final int img_vs=0x7f0b02ea;
		public static final int img_w=0x7f0b0193;
		public static final int imp=0x7f0b0245;
		public static final int index=0x7f0b0049;
		public static final int input_msgcontent=0x7f0b009b;
		public static final int introduction=0x7f0b02c1;
		public static final int item=0x7f0b0238;
		public static final int item_del_btn=0x7f0b0217;
		public static final int item_header=0x7f0b00fa;
		public static final int iv_empty=0x7f0b01b2;
		public static final int iv_empty_h=0x7f0b01ba;
		public static final int iv_empty_m=0x7f0b01c4;
		public static final int iv_empty_this=0x7f0b01b6;
		public static final int iv_empty_this_h=0x7f0b01c0;
		public static final int iv_empty_this_m=0x7f0b01ca;
		public static final int iv_img=0x7f0b0068;
		public static final int iv_name=0x7f0b00e4;
		public static final int iv_userName=0x7f0b00e0;
		public static final int iv_zqx=0x7f0b00e7;
		public static final int jiantou=0x7f0b0116;
		public static final int jrimg=0x7f0b00b3;
		public static final int jrlayout=0x7f0b00b2;
		public static final int jrtxt=0x7f0b00b4;
		public static final int jsimg=0x7f0b00b0;
		public static final int jslayout=0x7f0b00af;
		public static final int jstxt=0x7f0b00b1;
		public static final int label=0x7f0b0232;
		public static final int lastListView=0x7f0b0297;
		public static final int lastline=0x7f0b02de;
		public static final int lay_center=0x7f0b01d5;
		public static final int lay_img=0x7f0b01da;
		public static final int lay_left=0x7f0b01d3;
		public static final int lay_list=0x7f0b01f8;
		public static final int lay_list_trade=0x7f0b01f9;
		public static final int lay_right=0x7f0b01d6;
		public static final int lay_title=0x7f0b0079;
		public static final int layout=0x7f0b0213;
		public static final int layout_bg=0x7f0b02e6;
		public static final int layout_btn=0x7f0b0235;
		public static final int layout_date=0x7f0b012f;
		public static final int layout_msg=0x7f0b025f;
		public static final int layout_picview=0x7f0b022e;
		public static final int layout_portrait=0x7f0b0067;
		public static final int layout_portraitcsd=0x7f0b0112;
		public static final int layout_time=0x7f0b025d;
		public static final int layout_title=0x7f0b012e;
		public static final int letterView=0x7f0b0046;
		public static final int line=0x7f0b02d5;
		public static final int listBs=0x7f0b0063;
		public static final int listGroup=0x7f0b02d3;
		public static final int listView=0x7f0b005e;
		public static final int listViewWo=0x7f0b01cf;
		public static final int listView_h=0x7f0b01bc;
		public static final int listView_m=0x7f0b01c6;
		public static final int listView_trade=0x7f0b01fa;
		public static final int list_data=0x7f0b0044;
		public static final int list_ed=0x7f0b00f9;
		public static final int list_title=0x7f0b01d2;
		public static final int ll_bottom=0x7f0b0219;
		public static final int ll_btn=0x7f0b01a1;
		public static final int ll_close_bg=0x7f0b0138;
		public static final int ll_cp=0x7f0b0223;
		public static final int ll_detail=0x7f0b0065;
		public static final int ll_dy=0x7f0b0159;
		public static final int ll_dyf=0x7f0b0153;
		public static final int ll_e=0x7f0b0197;
		public static final int ll_first=0x7f0b0169;
		public static final int ll_fs=0x7f0b0221;
		public static final int ll_img=0x7f0b01e6;
		public static final int ll_jp=0x7f0b021d;
		public static final int ll_lable=0x7f0b02fd;
		public static final int ll_n=0x7f0b018e;
		public static final int ll_open_bg=0x7f0b0134;
		public static final int ll_qt=0x7f0b0225;
		public static final int ll_r=0x7f0b0255;
		public static final int ll_radio=0x7f0b020c;
		public static final int ll_result=0x7f0b017c;
		public static final int ll_right=0x7f0b0253;
		public static final int ll_s=0x7f0b019a;
		public static final int ll_select=0x7f0b006e;
		public static final int ll_store=0x7f0b02fa;
		public static final int ll_tip=0x7f0b01e7;
		public static final int ll_top=0x7f0b01b3;
		public static final int ll_top_h=0x7f0b01bb;
		public static final int ll_top_m=0x7f0b01c5;
		public static final int ll_useful=0x7f0b01a7;
		public static final int ll_w=0x7f0b0191;
		public static final int ll_wx=0x7f0b02f6;
		public static final int ll_wxf=0x7f0b02f8;
		public static final int ll_zz=0x7f0b021f;
		public static final int lmimg=0x7f0b00b9;
		public static final int lmlayout=0x7f0b00b8;
		public static final int lmtxt=0x7f0b00ba;
		public static final int loading_area=0x7f0b0268;
		public static final int loginbtn=0x7f0b00f1;
		public static final int lv_cm=0x7f0b0275;
		public static final int lv_gm=0x7f0b0279;
		public static final int lv_imp=0x7f0b0276;
		public static final int lv_mp=0x7f0b0277;
		public static final int lv_om=0x7f0b027a;
		public static final int lv_p=0x7f0b027b;
		public static final int lv_pk=0x7f0b0278;
		public static final int lv_pkr=0x7f0b027c;
		public static final int lv_store=0x7f0b027d;
		public static final int main_dialog_layout=0x7f0b0273;
		public static final int marqueeView=0x7f0b00f7;
		public static final int mask_layout=0x7f0b02ab;
		public static final int members=0x7f0b00d2;
		public static final int merbers_gridview=0x7f0b00cf;
		public static final int mermbers=0x7f0b00cd;
		public static final int message=0x7f0b0214;
		public static final int midLine=0x7f0b02ef;
		public static final int midLine1=0x7f0b02ee;
		public static final int mname=0x7f0b00d3;
		public static final int more=0x7f0b0204;
		public static final int msg=0x7f0b009a;
		public static final int msgContent=0x7f0b009d;
		public static final int msisdn=0x7f0b01db;
		public static final int name=0x7f0b019d;
		public static final int name2=0x7f0b019f;
		public static final int newpwd=0x7f0b0095;
		public static final int next=0x7f0b01cd;
		public static final int no=0x7f0b0210;
		public static final int nofriend_text=0x7f0b0098;
		public static final int offline_match=0x7f0b02df;
		public static final int ok=0x7f0b01dd;
		public static final int oldpwd=0x7f0b0094;
		public static final int ordernum=0x7f0b01ee;
		public static final int ordertype=0x7f0b01f0;
		public static final int out_label=0x7f0b007b;
		public static final int pager=0x7f0b0108;
		public static final int password=0x7f0b00f0;
		public static final int pay=0x7f0b0280;
		public static final int pbnNum=0x7f0b026e;
		public static final int people=0x7f0b0250;
		public static final int photoLayout=0x7f0b02e7;
		public static final int piclayout=0x7f0b00ed;
		public static final int picture=0x7f0b00ee;
		public static final int pkBtn=0x7f0b00c6;
		public static final int play=0x7f0b0271;
		public static final int portrait=0x7f0b02b2;
		public static final int pos=0x7f0b023f;
		public static final int primary=0x7f0b028d;
		public static final int product_price=0x7f0b027f;
		public static final int product_subject=0x7f0b027e;
		public static final int progress_bar=0x7f0b0292;
		public static final int pull_to_refresh_head=0x7f0b0290;
		public static final int pwdLayout=0x7f0b0092;
		public static final int pwdState=0x7f0b00da;
		public static final int qqimg=0x7f0b00bc;
		public static final int qqlayout=0x7f0b00bb;
		public static final int qqtxt=0x7f0b00bd;
		public static final int quit_match=0x7f0b0274;
		public static final int radioGroup=0x7f0b00fc;
		public static final int radio_button0=0x7f0b0269;
		public static final int radio_button1=0x7f0b026a;
		public static final int radio_button2=0x7f0b026b;
		public static final int radio_button3=0x7f0b026c;
		public static final int radio_imp=0x7f0b0270;
		public static final int radio_left=0x7f0b020d;
		public static final int radio_mp=0x7f0b026f;
		public static final int radio_right=0x7f0b020e;
		public static final int rank=0x7f0b0243;
		public static final int recharge_label=0x7f0b01f6;
		public static final int refresh_list_header_last_update=0x7f0b02d2;
		public static final int refresh_list_header_progressbar=0x7f0b02ce;
		public static final int refresh_list_header_pull_down=0x7f0b02cf;
		public static final int refresh_list_header_release_up=0x7f0b02d0;
		public static final int refresh_list_header_text=0x7f0b02d1;
		public static final int refreshable_view=0x7f0b0097;
		public static final int refuse_id=0x7f0b02a1;
		public static final int register_link=0x7f0b00f3;
		public static final int rel_group_intro=0x7f0b02b4;
		public static final int result=0x7f0b0244;
		public static final int rl=0x7f0b01b0;
		public static final int rl_btn=0x7f0b02ed;
		public static final int rl_center=0x7f0b0192;
		public static final int rl_coin=0x7f0b0072;
		public static final int rl_compare=0x7f0b0249;
		public static final int rl_csd=0x7f0b0111;
		public static final int rl_dy=0x7f0b014c;
		public static final int rl_dyf=0x7f0b014a;
		public static final int rl_empty=0x7f0b01b1;
		public static final int rl_empty_h=0x7f0b01b9;
		public static final int rl_empty_m=0x7f0b01c3;
		public static final int rl_empty_this=0x7f0b01b5;
		public static final int rl_empty_this_h=0x7f0b01be;
		public static final int rl_empty_this_m=0x7f0b01c8;
		public static final int rl_first=0x7f0b0150;
		public static final int rl_h=0x7f0b01b8;
		public static final int rl_left=0x7f0b0251;
		public static final int rl_m=0x7f0b01c2;
		public static final int rl_msisdn=0x7f0b00e1;
		public static final int rl_name=0x7f0b00e3;
		public static final int rl_num=0x7f0b006d;
		public static final int rl_num2=0x7f0b013a;
		public static final int rl_one=0x7f0b0282;
		public static final int rl_qb=0x7f0b0066;
		public static final int rl_result=0x7f0b0152;
		public static final int rl_three=0x7f0b0286;
		public static final int rl_two=0x7f0b0284;
		public static final int rl_uname=0x7f0b00de;
		public static final int rl_vip=0x7f0b00a5;
		public static final int rl_way=0x7f0b01e0;
		public static final int rl_zqx=0x7f0b00e5;
		public static final int rnum=0x7f0b0242;
		public static final int roundProgressBar=0x7f0b028f;
		public static final int score=0x7f0b0241;
		public static final int scroll_view=0x7f0b00e9;
		public static final int sendbtn=0x7f0b009c;
		public static final int setSearchBtn=0x7f0b00d9;
		public static final int setcardsound=0x7f0b0125;
		public static final int setchangeconfirm=0x7f0b0123;
		public static final int setcsd=0x7f0b01e4;
		public static final int setdirecreverse=0x7f0b0122;
		public static final int setgroup=0x7f0b012c;
		public static final int sethelp=0x7f0b0124;
		public static final int setpush=0x7f0b012b;
		public static final int show_pictrue=0x7f0b029a;
		public static final int shownumber=0x7f0b029c;
		public static final int sign=0x7f0b0259;
		public static final int slidable=0x7f0b007f;
		public static final int slidableOut=0x7f0b0081;
		public static final int sound_off_container_id=0x7f0b02ad;
		public static final int sound_off_id=0x7f0b02a9;
		public static final int square=0x7f0b0034;
		public static final int status=0x7f0b01f2;
		public static final int sv=0x7f0b01cc;
		public static final int table=0x7f0b008c;
		public static final int tag_layout=0x7f0b00ec;
		public static final int talkListView=0x7f0b00c8;
		public static final int text=0x7f0b01ff;
		public static final int textLayout=0x7f0b00f6;
		public static final int text_code=0x7f0b01fc;
		public static final int text_number=0x7f0b01fb;
		public static final int theirname=0x7f0b024f;
		public static final int thimg=0x7f0b00ad;
		public static final int thlayout=0x7f0b00ac;
		public static final int thtxt=0x7f0b00ae;
		public static final int tip=0x7f0b0099;
		public static final int tipTextView=0x7f0b0267;
		public static final int title=0x7f0b007c;
		public static final int titleP=0x7f0b020a;
		public static final int titleR=0x7f0b020b;
		public static final int topline=0x7f0b0093;
		public static final int total_groups=0x7f0b0237;
		public static final int trade_label=0x7f0b01f7;
		public static final int tradetime=0x7f0b01f4;
		public static final int tradetimeLayout=0x7f0b01f3;
		public static final int tv_action=0x7f0b02f3;
		public static final int tv_add=0x7f0b0071;
		public static final int tv_already_add=0x7f0b0263;
		public static final int tv_auth=0x7f0b010e;
		public static final int tv_balance=0x7f0b0110;
		public static final int tv_bidsystem=0x7f0b00be;
		public static final int tv_birthday=0x7f0b00e8;
		public static final int tv_call=0x7f0b0260;
		public static final int tv_cancel=0x7f0b01a5;
		public static final int tv_close=0x7f0b021c;
		public static final int tv_coin=0x7f0b008a;
		public static final int tv_coin_left=0x7f0b0073;
		public static final int tv_coin_right=0x7f0b0074;
		public static final int tv_compare=0x7f0b0146;
		public static final int tv_cp=0x7f0b0224;
		public static final int tv_csd=0x7f0b0115;
		public static final int tv_cut=0x7f0b006f;
		public static final int tv_date=0x7f0b0256;
		public static final int tv_des=0x7f0b01a0;
		public static final int tv_detail=0x7f0b006c;
		public static final int tv_down=0x7f0b01a8;
		public static final int tv_dy=0x7f0b014d;
		public static final int tv_dy_1=0x7f0b014e;
		public static final int tv_dy_2=0x7f0b014f;
		public static final int tv_dy_img=0x7f0b024d;
		public static final int tv_dyf=0x7f0b014b;
		public static final int tv_e=0x7f0b0196;
		public static final int tv_empty_this=0x7f0b01b7;
		public static final int tv_empty_this_h=0x7f0b01c1;
		public static final int tv_empty_this_m=0x7f0b01cb;
		public static final int tv_experice=0x7f0b00c3;
		public static final int tv_experice_str=0x7f0b0117;
		public static final int tv_fName=0x7f0b02ec;
		public static final int tv_feedback=0x7f0b010b;
		public static final int tv_first=0x7f0b008d;
		public static final int tv_first_1=0x7f0b0151;
		public static final int tv_first_img=0x7f0b024e;
		public static final int tv_forth=0x7f0b0090;
		public static final int tv_frist=0x7f0b018b;
		public static final int tv_fs=0x7f0b0222;
		public static final int tv_gname=0x7f0b02cd;
		public static final int tv_headTitle=0x7f0b0060;
		public static final int tv_hight=0x7f0b02e5;
		public static final int tv_index=0x7f0b0254;
		public static final int tv_jp=0x7f0b021e;
		public static final int tv_last=0x7f0b0295;
		public static final int tv_lastMsg=0x7f0b025b;
		public static final int tv_last_login=0x7f0b00c4;
		public static final int tv_last_result=0x7f0b00c1;
		public static final int tv_level_score=0x7f0b00bf;
		public static final int tv_line=0x7f0b006b;
		public static final int tv_line_this=0x7f0b01b4;
		public static final int tv_line_this_h=0x7f0b01bd;
		public static final int tv_line_this_m=0x7f0b01c7;
		public static final int tv_marquee=0x7f0b00f8;
		public static final int tv_master=0x7f0b018c;
		public static final int tv_match_coin=0x7f0b01e5;
		public static final int tv_matchcode=0x7f0b0132;
		public static final int tv_matchname=0x7f0b0130;
		public static final int tv_money=0x7f0b0262;
		public static final int tv_msg=0x7f0b01a4;
		public static final int tv_msg_unread=0x7f0b026d;
		public static final int tv_msisdn=0x7f0b00e2;
		public static final int tv_myName=0x7f0b02e9;
		public static final int tv_my_purse=0x7f0b011f;
		public static final int tv_n=0x7f0b0229;
		public static final int tv_name=0x7f0b0069;
		public static final int tv_name1=0x7f0b0206;
		public static final int tv_name2=0x7f0b0208;
		public static final int tv_name_csd=0x7f0b0114;
		public static final int tv_name_e=0x7f0b0199;
		public static final int tv_name_n=0x7f0b0190;
		public static final int tv_name_s=0x7f0b019c;
		public static final int tv_name_w=0x7f0b0194;
		public static final int tv_no1=0x7f0b0135;
		public static final int tv_no2=0x7f0b0139;
		public static final int tv_num=0x7f0b0076;
		public static final int tv_num_right=0x7f0b0089;
		public static final int tv_one=0x7f0b0283;
		public static final int tv_one_dy=0x7f0b0143;
		public static final int tv_one_dy_img=0x7f0b0248;
		public static final int tv_one_dyf=0x7f0b0145;
		public static final int tv_one_name=0x7f0b0137;
		public static final int tv_one_num=0x7f0b0136;
		public static final int tv_one_result=0x7f0b0144;
		public static final int tv_one_win=0x7f0b013f;
		public static final int tv_paili=0x7f0b011d;
		public static final int tv_pay_info=0x7f0b0126;
		public static final int tv_pbn=0x7f0b024c;
		public static final int tv_pk_result=0x7f0b00c0;
		public static final int tv_pk_win=0x7f0b00c2;
		public static final int tv_pk_win_str=0x7f0b011a;
		public static final int tv_pknum=0x7f0b0119;
		public static final int tv_pknum_str=0x7f0b0118;
		public static final int tv_play_setting=0x7f0b012a;
		public static final int tv_position=0x7f0b024a;
		public static final int tv_prevent=0x7f0b00dc;
		public static final int tv_price=0x7f0b006a;
		public static final int tv_primary=0x7f0b02e3;
		public static final int tv_qrcode=0x7f0b01ac;
		public static final int tv_qt=0x7f0b0226;
		public static final int tv_rank=0x7f0b01d4;
		public static final int tv_rank_item=0x7f0b02db;
		public static final int tv_remark=0x7f0b0246;
		public static final int tv_result=0x7f0b0140;
		public static final int tv_right=0x7f0b023b;
		public static final int tv_s=0x7f0b022a;
		public static final int tv_score=0x7f0b011b;
		public static final int tv_score_line=0x7f0b02da;
		public static final int tv_search_null=0x7f0b009f;
		public static final int tv_second=0x7f0b008e;
		public static final int tv_shop=0x7f0b0120;
		public static final int tv_store=0x7f0b02fc;
		public static final int tv_sure=0x7f0b021a;
		public static final int tv_third=0x7f0b008f;
		public static final int tv_this=0x7f0b0298;
		public static final int tv_three=0x7f0b0287;
		public static final int tv_time=0x7f0b007e;
		public static final int tv_tip=0x7f0b0047;
		public static final int tv_tishi=0x7f0b0043;
		public static final int tv_title=0x7f0b007d;
		public static final int tv_two=0x7f0b0285;
		public static final int tv_two_dy=0x7f0b0149;
		public static final int tv_two_dy_img=0x7f0b024b;
		public static final int tv_two_dyf=0x7f0b0147;
		public static final int tv_two_name=0x7f0b013c;
		public static final int tv_two_num=0x7f0b013b;
		public static final int tv_two_result=0x7f0b0148;
		public static final int tv_two_win=0x7f0b0141;
		public static final int tv_type=0x7f0b0133;
		public static final int tv_uname=0x7f0b0131;
		public static final int tv_up=0x7f0b01a6;
		public static final int tv_update_pwd=0x7f0b0129;
		public static final int tv_use_tip=0x7f0b0077;
		public static final int tv_user=0x7f0b013e;
		public static final int tv_userName=0x7f0b00df;
		public static final int tv_usetip=0x7f0b010c;
		public static final int tv_version=0x7f0b010a;
		public static final int tv_vip=0x7f0b00a6;
		public static final int tv_visitor=0x7f0b018d;
		public static final int tv_vp1=0x7f0b01d7;
		public static final int tv_vp2=0x7f0b01d8;
		public static final int tv_vp3=0x7f0b01d9;
		public static final int tv_w=0x7f0b0195;
		public static final int tv_way=0x7f0b01e1;
		public static final int tv_wo=0x7f0b01ce;
		public static final int tv_yuedingka=0x7f0b011e;
		public static final int tv_zqx=0x7f0b00e6;
		public static final int tv_zz=0x7f0b0220;
		public static final int tvs=0x7f0b01aa;
		public static final int txt_e_c=0x7f0b0057;
		public static final int txt_e_d=0x7f0b0056;
		public static final int txt_e_h=0x7f0b0055;
		public static final int txt_e_p=0x7f0b028b;
		public static final int txt_e_s=0x7f0b0054;
		public static final int txt_n_c=0x7f0b004d;
		public static final int txt_n_d=0x7f0b004c;
		public static final int txt_n_h=0x7f0b004b;
		public static final int txt_n_p=0x7f0b0289;
		public static final int txt_n_s=0x7f0b004a;
		public static final int txt_s_c=0x7f0b005b;
		public static final int txt_s_d=0x7f0b005a;
		public static final int txt_s_h=0x7f0b0059;
		public static final int txt_s_p=0x7f0b028c;
		public static final int txt_s_s=0x7f0b0058;
		public static final int txt_w_c=0x7f0b0053;
		public static final int txt_w_d=0x7f0b0052;
		public static final int txt_w_h=0x7f0b0051;
		public static final int txt_w_p=0x7f0b028a;
		public static final int txt_w_s=0x7f0b0050;
		public static final int type_label_1=0x7f0b01ad;
		public static final int type_label_2=0x7f0b01ae;
		public static final int type_label_3=0x7f0b01af;
		public static final int uname=0x7f0b0211;
		public static final int unfollow=0x7f0b02b8;
		public static final int unread=0x7f0b023e;
		public static final int updVersion=0x7f0b0127;
		public static final int updated_at=0x7f0b0294;
		public static final int updatetip=0x7f0b0128;
		public static final int usefulListView=0x7f0b01a9;
		public static final int user_name=0x7f0b02a6;
		public static final int user_photo=0x7f0b02a5;
		public static final int user_photo_container=0x7f0b02a4;
		public static final int username=0x7f0b00ef;
		public static final int v_match=0x7f0b01e9;
		public static final int v_notice=0x7f0b01e8;
		public static final int viewFlipper=0x7f0b00f5;
		public static final int vioce_control_container=0x7f0b02a8;
		public static final int vip=0x7f0b0230;
		public static final int vm_imp_label=0x7f0b0207;
		public static final int volume_animation=0x7f0b02fe;
		public static final int vul=0x7f0b004f;
		public static final int webView=0x7f0b0062;
		public static final int webview_enlarge_pic=0x7f0b022f;
		public static final int welpageImage=0x7f0b0200;
		public static final int xcimg=0x7f0b00b6;
		public static final int xclayout=0x7f0b00b5;
		public static final int xctxt=0x7f0b00b7;
		public static final int yes=0x7f0b020f;
		public static final int zylayout=0x7f0b00a7;
		public static final int zytxt=0x7f0b00a8;
		public static final int rc_actionbar=0x7f0b000b;
		public static final int rc_back=0x7f0b000a;
		public static final int rc_btn_cancel=0x7f0b002b;
		public static final int rc_btn_ok=0x7f0b002c;
		public static final int rc_chebox_pictrue=0x7f0b029d;
		public static final int rc_checkbox=0x7f0b002a;
		public static final int rc_content=0x7f0b0005;
		public static final int rc_conversation_content=0x7f0b0020;
		public static final int rc_conversation_msg_block=0x7f0b0022;
		public static final int rc_conversation_status=0x7f0b0032;
		public static final int rc_conversation_time=0x7f0b0021;
		public static final int rc_conversation_title=0x7f0b001f;
		public static final int rc_ext=0x7f0b02cc;
		public static final int rc_flow=0x7f0b02c3;
		public static final int rc_fragment=0x7f0b002f;
		public static final int rc_frame=0x7f0b0030;
		public static final int rc_icon=0x7f0b0000;
		public static final int rc_img=0x7f0b0004;
		public static final int rc_indicator=0x7f0b02c4;
		public static final int rc_input=0x7f0b02ae;
		public static final int rc_input_custom_menu=0x7f0b02ca;
		public static final int rc_input_extension=0x7f0b0029;
		public static final int rc_input_main=0x7f0b0028;
		public static final int rc_input_menu=0x7f0b02c8;
		public static final int rc_input_switch=0x7f0b0027;
		public static final int rc_item0=0x7f0b0010;
		public static final int rc_item1=0x7f0b0011;
		public static final int rc_item2=0x7f0b0012;
		public static final int rc_item3=0x7f0b0013;
		public static final int rc_item4=0x7f0b0014;
		public static final int rc_item5=0x7f0b0015;
		public static final int rc_item6=0x7f0b0016;
		public static final int rc_item7=0x7f0b0017;
		public static final int rc_item8=0x7f0b0018;
		public static final int rc_item9=0x7f0b0019;
		public static final int rc_item_conversation=0x7f0b0025;
		public static final int rc_layout=0x7f0b0006;
		public static final int rc_left=0x7f0b001a;
		public static final int rc_list=0x7f0b0001;
		public static final int rc_logo=0x7f0b000c;
		public static final int rc_menu_item_text=0x7f0b02bf;
		public static final int rc_menu_line=0x7f0b02c0;
		public static final int rc_menu_switch=0x7f0b02c6;
		public static final int rc_message_send_failed=0x7f0b0026;
		public static final int rc_msg=0x7f0b0003;
		public static final int rc_new=0x7f0b000e;
		public static final int rc_new_message_count=0x7f0b02b0;
		public static final int rc_new_message_number=0x7f0b02b1;
		public static final int rc_pager=0x7f0b002d;
		public static final int rc_plugins=0x7f0b02cb;
		public static final int rc_portrait=0x7f0b001d;
		public static final int rc_portrait_right=0x7f0b001e;
		public static final int rc_progress=0x7f0b0007;
		public static final int rc_read_receipt=0x7f0b0009;
		public static final int rc_right=0x7f0b001b;
		public static final int rc_search_btn=0x7f0b02ba;
		public static final int rc_search_ed=0x7f0b02b9;
		public static final int rc_search_list=0x7f0b02bb;
		public static final int rc_send=0x7f0b002e;
		public static final int rc_sent_status=0x7f0b0031;
		public static final int rc_setting_item=0x7f0b02bc;
		public static final int rc_switcher=0x7f0b02c5;
		public static final int rc_switcher1=0x7f0b02c7;
		public static final int rc_switcher2=0x7f0b02c9;
		public static final int rc_time=0x7f0b001c;
		public static final int rc_title=0x7f0b000d;
		public static final int rc_title_layout=0x7f0b000f;
		public static final int rc_txt=0x7f0b0002;
		public static final int rc_unread_message=0x7f0b0023;
		public static final int rc_unread_message_count=0x7f0b02af;
		public static final int rc_unread_message_icon=0x7f0b02bd;
		public static final int rc_unread_message_icon_right=0x7f0b02be;
		public static final int rc_unread_message_right=0x7f0b0024;
		public static final int rc_voice_unread=0x7f0b02c2;
		public static final int rc_voip_called_layout=0x7f0b02a0;
		public static final int rc_warning=0x7f0b0008;
		public static final int rc_webview=0x7f0b029e;
	}
	public static final class integer {
		public static final int rc_audio_encoding_bit_rate=0x7f070001;
		public static final int rc_chatroom_first_pull_message_count=0x7f070000;
		public static final int rc_image_quality=0x7f070002;
		public static final int rc_image_size=0x7f070003;
	}
	public static final class layout {
		public static final int activity_add_match_mem=0x7f030000;
		public static final int activity_bestpbn=0x7f030001;
		public static final int activity_bridge_msg=0x7f030002;
		public static final int activity_bridge_msg_detail=0x7f030003;
		public static final int activity_bridge_msg_web=0x7f030004;
		public static final int activity_card=0x7f030005;
		public static final int activity_card_buy=0x7f030006;
		public static final int activity_card_use=0x7f030007;
		public static final int activity_championship=0x7f030008;
		public static final int activity_championship_person=0x7f030009;
		public static final int activity_change_bid_content=0x7f03000a;
		public static final int activity_changepwd=0x7f03000b;
		public static final int activity_choose_friend=0x7f03000c;
		public static final int activity_choose_partner=0x7f03000d;
		public static final int activity_choose_people=0x7f03000e;
		public static final int activity_choosegroup=0x7f03000f;
		public static final int activity_comments=0x7f030010;
		public static final int activity_firends_add=0x7f030011;
		public static final int activity_fpk_list=0x7f030012;
		public static final int activity_friend_name=0x7f030013;
		public static final int activity_friends=0x7f030014;
		public static final int activity_friends_info=0x7f030015;
		public static final int activity_friends_send_verify=0x7f030016;
		public static final int activity_group_match=0x7f030017;
		public static final int activity_group_members=0x7f030018;
		public static final int activity_group_name=0x7f030019;
		public static final int activity_group_setpwd=0x7f03001a;
		public static final int activity_group_talk=0x7f03001b;
		public static final int activity_groupadd=0x7f03001c;
		public static final int activity_groupfunction=0x7f03001d;
		public static final int activity_groupinfo=0x7f03001e;
		public static final int activity_groups=0x7f03001f;
		public static final int activity_iamge=0x7f030020;
		public static final int activity_lable=0x7f030021;
		public static final int activity_login=0x7f030022;
		public static final int activity_look=0x7f030023;
		public static final int activity_match=0x7f030024;
		public static final int activity_mycard_collect=0x7f030025;
		public static final int activity_myself_about=0x7f030026;
		public static final int activity_myself_bag=0x7f030027;
		public static final int activity_myself_center=0x7f030028;
		public static final int activity_myself_detail=0x7f030029;
		public static final int activity_myself_feedback=0x7f03002a;
		public static final int activity_myself_playsetting=0x7f03002b;
		public static final int activity_myself_remit=0x7f03002c;
		public static final int activity_myself_setting=0x7f03002d;
		public static final int activity_myself_shop=0x7f03002e;
		public static final int activity_offline=0x7f03002f;
		public static final int activity_offline_enter=0x7f030030;
		public static final int activity_offline_enter_edit=0x7f030031;
		public static final int activity_offline_final_result=0x7f030032;
		public static final int activity_offline_result=0x7f030033;
		public static final int activity_offline_result_add=0x7f030034;
		public static final int activity_offline_result_edit=0x7f030035;
		public static final int activity_offline_team=0x7f030036;
		public static final int activity_pbn_review=0x7f030037;
		public static final int activity_people_four=0x7f030038;
		public static final int activity_people_list=0x7f030039;
		public static final int activity_people_match=0x7f03003a;
		public static final int activity_people_refuse=0x7f03003b;
		public static final int activity_people_talk=0x7f03003c;
		public static final int activity_pk_match=0x7f03003d;
		public static final int activity_qrcode=0x7f03003e;
		public static final int activity_race_rank=0x7f03003f;
		public static final int activity_race_rank_more=0x7f030040;
		public static final int activity_race_rank_search=0x7f030041;
		public static final int activity_race_rank_tip=0x7f030042;
		public static final int activity_recharge=0x7f030043;
		public static final int activity_recover_match=0x7f030044;
		public static final int activity_reward=0x7f030045;
		public static final int activity_score=0x7f030046;
		public static final int activity_score_rank=0x7f030047;
		public static final int activity_score_search=0x7f030048;
		public static final int activity_setmsisdn=0x7f030049;
		public static final int activity_signup=0x7f03004a;
		public static final int activity_signup_add=0x7f03004b;
		public static final int activity_signup_detail=0x7f03004c;
		public static final int activity_start=0x7f03004d;
		public static final int activity_startpage=0x7f03004e;
		public static final int activity_swiss_signup=0x7f03004f;
		public static final int activity_swissmatch=0x7f030050;
		public static final int activity_talk=0x7f030051;
		public static final int activity_trade_detail=0x7f030052;
		public static final int activity_trade_history=0x7f030053;
		public static final int activity_verify_tips=0x7f030054;
		public static final int activity_web=0x7f030055;
		public static final int activity_wopay=0x7f030056;
		public static final int addtag_text=0x7f030057;
		public static final int banner_item=0x7f030058;
		public static final int cancel_order_dialog=0x7f030059;
		public static final int card_item=0x7f03005a;
		public static final int championship_item=0x7f03005b;
		public static final int championship_list=0x7f03005c;
		public static final int championship_match_person_manager=0x7f03005d;
		public static final int choose_dialog=0x7f03005e;
		public static final int comments_item=0x7f03005f;
		public static final int customdialog=0x7f030060;
		public static final int del_dilog=0x7f030061;
		public static final int delete_btn=0x7f030062;
		public static final int dialog=0x7f030063;
		public static final int dialog_feedback=0x7f030064;
		public static final int dialog_radio_h=0x7f030065;
		public static final int dialog_select=0x7f030066;
		public static final int dialog_sure=0x7f030067;
		public static final int download_notifaction=0x7f030068;
		public static final int enlarge_pic=0x7f030069;
		public static final int friends_item=0x7f03006a;
		public static final int game_group_item=0x7f03006b;
		public static final int game_item=0x7f03006c;
		public static final int game_label_item=0x7f03006d;
		public static final int group_friends_item=0x7f03006e;
		public static final int group_match_gridview_item=0x7f03006f;
		public static final int group_search=0x7f030070;
		public static final int group_search_item=0x7f030071;
		public static final int group_total=0x7f030072;
		public static final int group_verify=0x7f030073;
		public static final int groups_item=0x7f030074;
		public static final int grouptalk_item_link=0x7f030075;
		public static final int grouptalk_match_result_item=0x7f030076;
		public static final int grouptalk_other_item=0x7f030077;
		public static final int head0=0x7f030078;
		public static final int head1=0x7f030079;
		public static final int head3=0x7f03007a;
		public static final int head3_long=0x7f03007b;
		public static final int head_double=0x7f03007c;
		public static final int head_right_double=0x7f03007d;
		public static final int head_right_img=0x7f03007e;
		public static final int image=0x7f03007f;
		public static final int item_card_pkrace=0x7f030080;
		public static final int item_champion_match=0x7f030081;
		public static final int item_double_mp=0x7f030082;
		public static final int item_friend_pk=0x7f030083;
		public static final int item_group_match=0x7f030084;
		public static final int item_look=0x7f030085;
		public static final int item_offline_final_result=0x7f030086;
		public static final int item_offline_result=0x7f030087;
		public static final int item_people_match=0x7f030088;
		public static final int item_people_select=0x7f030089;
		public static final int item_race_rank=0x7f03008a;
		public static final int item_race_rank_last=0x7f03008b;
		public static final int item_recover=0x7f03008c;
		public static final int item_reward=0x7f03008d;
		public static final int item_store=0x7f03008e;
		public static final int item_swiss_signup=0x7f03008f;
		public static final int list_item=0x7f030090;
		public static final int list_item_add=0x7f030091;
		public static final int list_item_detail=0x7f030092;
		public static final int list_item_recharge=0x7f030093;
		public static final int list_item_right=0x7f030094;
		public static final int list_item_verify=0x7f030095;
		public static final int loading_dialog=0x7f030096;
		public static final int loading_foot=0x7f030097;
		public static final int maintab=0x7f030098;
		public static final int maintab2=0x7f030099;
		public static final int match_way_dialog=0x7f03009a;
		public static final int menu_swiss=0x7f03009b;
		public static final int mycard_champion_match=0x7f03009c;
		public static final int mycard_double_imp=0x7f03009d;
		public static final int mycard_double_mp=0x7f03009e;
		public static final int mycard_friend_pk=0x7f03009f;
		public static final int mycard_group_match=0x7f0300a0;
		public static final int mycard_om=0x7f0300a1;
		public static final int mycard_people=0x7f0300a2;
		public static final int mycard_pk_race=0x7f0300a3;
		public static final int mycard_store_match=0x7f0300a4;
		public static final int offline_list=0x7f0300a5;
		public static final int partner_item=0x7f0300a6;
		public static final int pay_external=0x7f0300a7;
		public static final int pay_main=0x7f0300a8;
		public static final int pbn_deal_item=0x7f0300a9;
		public static final int pbn_point_item=0x7f0300aa;
		public static final int people_item=0x7f0300ab;
		public static final int people_talk_item=0x7f0300ac;
		public static final int people_useful_item=0x7f0300ad;
		public static final int preference=0x7f0300ae;
		public static final int progress_dialog=0x7f0300af;
		public static final int pull_to_refresh=0x7f0300b0;
		public static final int race_rank=0x7f0300b1;
		public static final int race_rank_headview=0x7f0300b2;
		public static final int rc_ac_albums=0x7f0300b3;
		public static final int rc_ac_camera=0x7f0300b4;
		public static final int rc_ac_preview=0x7f0300b5;
		public static final int rc_ac_selected_pictrue=0x7f0300b6;
		public static final int rc_ac_webview=0x7f0300b7;
		public static final int rc_activity=0x7f0300b8;
		public static final int rc_calledside_layout=0x7f0300b9;
		public static final int rc_callside_layout=0x7f0300ba;
		public static final int rc_fr_conversation=0x7f0300bb;
		public static final int rc_fr_conversation_member_list=0x7f0300bc;
		public static final int rc_fr_conversationlist=0x7f0300bd;
		public static final int rc_fr_dialog_alter=0x7f0300be;
		public static final int rc_fr_messageinput=0x7f0300bf;
		public static final int rc_fr_messagelist=0x7f0300c0;
		public static final int rc_fr_photo=0x7f0300c1;
		public static final int rc_fr_photo2=0x7f0300c2;
		public static final int rc_fr_public_service_inf=0x7f0300c3;
		public static final int rc_fr_public_service_search=0x7f0300c4;
		public static final int rc_fr_public_service_sub_list=0x7f0300c5;
		public static final int rc_fr_test=0x7f0300c6;
		public static final int rc_fragment_base_setting=0x7f0300c7;
		public static final int rc_item_albums=0x7f0300c8;
		public static final int rc_item_app_service_conversation=0x7f0300c9;
		public static final int rc_item_base_conversation=0x7f0300ca;
		public static final int rc_item_conversation=0x7f0300cb;
		public static final int rc_item_conversation_member=0x7f0300cc;
		public static final int rc_item_discussion_conversation=0x7f0300cd;
		public static final int rc_item_discussion_notification_message=0x7f0300ce;
		public static final int rc_item_group_conversation=0x7f0300cf;
		public static final int rc_item_image_message=0x7f0300d0;
		public static final int rc_item_information_notification_message=0x7f0300d1;
		public static final int rc_item_location_message=0x7f0300d2;
		public static final int rc_item_message=0x7f0300d3;
		public static final int rc_item_preview_fragment=0x7f0300d4;
		public static final int rc_item_progress=0x7f0300d5;
		public static final int rc_item_public_service_conversation=0x7f0300d6;
		public static final int rc_item_public_service_input_menu=0x7f0300d7;
		public static final int rc_item_public_service_input_menu_item=0x7f0300d8;
		public static final int rc_item_public_service_input_menus=0x7f0300d9;
		public static final int rc_item_public_service_list=0x7f0300da;
		public static final int rc_item_public_service_message=0x7f0300db;
		public static final int rc_item_public_service_multi_rich_content_message=0x7f0300dc;
		public static final int rc_item_public_service_rich_content_message=0x7f0300dd;
		public static final int rc_item_public_service_search=0x7f0300de;
		public static final int rc_item_rich_content_message=0x7f0300df;
		public static final int rc_item_system_conversation=0x7f0300e0;
		public static final int rc_item_text_message=0x7f0300e1;
		public static final int rc_item_voice_message=0x7f0300e2;
		public static final int rc_ui_voice_cover=0x7f0300e3;
		public static final int rc_wi_block=0x7f0300e4;
		public static final int rc_wi_block_popup=0x7f0300e5;
		public static final int rc_wi_emoji_grid=0x7f0300e6;
		public static final int rc_wi_emoji_txt=0x7f0300e7;
		public static final int rc_wi_ext_pager=0x7f0300e8;
		public static final int rc_wi_input=0x7f0300e9;
		public static final int rc_wi_notice=0x7f0300ea;
		public static final int rc_wi_notification_loading=0x7f0300eb;
		public static final int rc_wi_plugins=0x7f0300ec;
		public static final int rc_wi_text_btn=0x7f0300ed;
		public static final int rc_wi_txt_provider=0x7f0300ee;
		public static final int rc_wi_vo_popup=0x7f0300ef;
		public static final int rc_wi_vo_provider=0x7f0300f0;
		public static final int recomend_group_item=0x7f0300f1;
		public static final int refresh_list_header=0x7f0300f2;
		public static final int regist_card=0x7f0300f3;
		public static final int regist_checkcode=0x7f0300f4;
		public static final int regist_entry_dialog=0x7f0300f5;
		public static final int regist_mainpage=0x7f0300f6;
		public static final int regist_msisdn=0x7f0300f7;
		public static final int score_item=0x7f0300f8;
		public static final int score_rank_item=0x7f0300f9;
		public static final int set_new_pwd=0x7f0300fa;
		public static final int start_match_dialog=0x7f0300fb;
		public static final int startpage=0x7f0300fc;
		public static final int startpagelast=0x7f0300fd;
		public static final int switch_race_dialog=0x7f0300fe;
		public static final int tag_text=0x7f0300ff;
		public static final int talk_me_item=0x7f030100;
		public static final int talk_other_item=0x7f030101;
		public static final int talk_pk_item=0x7f030102;
		public static final int talk_pk_me_item=0x7f030103;
		public static final int talk_pk_result_item=0x7f030104;
		public static final int talk_time_item=0x7f030105;
		public static final int top_right_float_dialog=0x7f030106;
		public static final int trade_history_item=0x7f030107;
		public static final int trade_history_item2=0x7f030108;
		public static final int web_activity=0x7f030109;
		public static final int wx_share_dialog=0x7f03010a;
	}
	public static final class menu {
		public static final int main=0x7f0e0000;
	}
	public static final class raw {
		public static final int yanzheng=0x7f050000;
	}
	public static final class string {
		public static final int Cancel=0x7f0c00ab;
		public static final int Ensure=0x7f0c00aa;
		public static final int about_name=0x7f0c009a;
		public static final int action_settings=0x7f0c006c;
		public static final int agree_msg=0x7f0c0092;
		public static final int app_name=0x7f0c0067;
		public static final int auth_error=0x7f0c0084;
		public static final int back_msg=0x7f0c0093;
		public static final int cancelbtn=0x7f0c0086;
		public static final int cancle=0x7f0c00b1;
		public static final int card_use_tip=0x7f0c00a9;
		public static final int check_sign_failed=0x7f0c00ac;
		public static final int company=0x7f0c0097;
		public static final int confirm_del=0x7f0c0089;
		public static final int confirm_install=0x7f0c00a4;
		public static final int confirm_install_hint=0x7f0c00a3;
		public static final int confirmpwd=0x7f0c007f;
		public static final int coopyright=0x7f0c0098;
		public static final int cp_person_tip=0x7f0c00a8;
		public static final int dateformat=0x7f0c008a;
		public static final int db_version=0x7f0c0069;
		public static final int del_btn=0x7f0c006b;
		public static final int designstr=0x7f0c0096;
		public static final int edit_lable=0x7f0c00b0;
		public static final int hasnew=0x7f0c009b;
		public static final int hello_world=0x7f0c006d;
		public static final int ignore=0x7f0c00a0;
		public static final int kefu_call=0x7f0c0099;
		public static final int later_update=0x7f0c0071;
		public static final int match=0x7f0c0072;
		public static final int match_ed=0x7f0c0080;
		public static final int match_ing=0x7f0c0081;
		public static final int net_error=0x7f0c0082;
		public static final int newest=0x7f0c009c;
		public static final int newpwd=0x7f0c007e;
		public static final int nickname=0x7f0c006a;
		public static final int no_gmatch=0x7f0c0094;
		public static final int no_group=0x7f0c0095;
		public static final int not_updated_yet=0x7f0c008e;
		public static final int now_update=0x7f0c0070;
		public static final int okbtn=0x7f0c0085;
		public static final int oldpwd=0x7f0c007d;
		public static final int password=0x7f0c007b;
		public static final int password_hint=0x7f0c007c;
		public static final int path_url=0x7f0c0068;
		public static final int pay_info=0x7f0c00a5;
		public static final int pay_tip=0x7f0c00a6;
		public static final int pull_to_refresh=0x7f0c008b;
		public static final int race_tip=0x7f0c00a7;
		public static final int rc_called_accept=0x7f0c0060;
		public static final int rc_called_is_calling=0x7f0c005c;
		public static final int rc_called_not_accept=0x7f0c005f;
		public static final int rc_called_on_hook=0x7f0c005b;
		public static final int rc_conversation_List_operation_failure=0x7f0c001a;
		public static final int rc_conversation_list_app_public_service=0x7f0c0013;
		public static final int rc_conversation_list_default_discussion_name=0x7f0c001b;
		public static final int rc_conversation_list_dialog_cancel_top=0x7f0c0016;
		public static final int rc_conversation_list_dialog_remove=0x7f0c0017;
		public static final int rc_conversation_list_dialog_set_top=0x7f0c0015;
		public static final int rc_conversation_list_empty_prompt=0x7f0c001c;
		public static final int rc_conversation_list_my_chatroom=0x7f0c0010;
		public static final int rc_conversation_list_my_customer_service=0x7f0c0011;
		public static final int rc_conversation_list_my_discussion=0x7f0c000f;
		public static final int rc_conversation_list_my_group=0x7f0c000e;
		public static final int rc_conversation_list_my_private_conversation=0x7f0c000d;
		public static final int rc_conversation_list_not_connected=0x7f0c001d;
		public static final int rc_conversation_list_popup_cancel_top=0x7f0c0019;
		public static final int rc_conversation_list_popup_set_top=0x7f0c0018;
		public static final int rc_conversation_list_public_service=0x7f0c0014;
		public static final int rc_conversation_list_system_conversation=0x7f0c0012;
		public static final int rc_dialog_cancel=0x7f0c0031;
		public static final int rc_dialog_item_message_copy=0x7f0c0024;
		public static final int rc_dialog_item_message_delete=0x7f0c0023;
		public static final int rc_dialog_ok=0x7f0c0032;
		public static final int rc_discussion_nt_msg_for_add=0x7f0c0006;
		public static final int rc_discussion_nt_msg_for_added=0x7f0c0005;
		public static final int rc_discussion_nt_msg_for_exit=0x7f0c0007;
		public static final int rc_discussion_nt_msg_for_is_open_invite_close=0x7f0c000c;
		public static final int rc_discussion_nt_msg_for_is_open_invite_open=0x7f0c000b;
		public static final int rc_discussion_nt_msg_for_removed=0x7f0c0008;
		public static final int rc_discussion_nt_msg_for_rename=0x7f0c0004;
		public static final int rc_discussion_nt_msg_for_who_removed=0x7f0c0009;
		public static final int rc_discussion_nt_msg_for_you=0x7f0c000a;
		public static final int rc_exit_calling=0x7f0c005d;
		public static final int rc_file_not_exist=0x7f0c0057;
		public static final int rc_forbidden_in_chatroom=0x7f0c0052;
		public static final int rc_info_forbidden_to_talk=0x7f0c0051;
		public static final int rc_info_not_in_chatroom=0x7f0c004f;
		public static final int rc_info_not_in_discussion=0x7f0c004d;
		public static final int rc_info_not_in_group=0x7f0c004e;
		public static final int rc_input_send=0x7f0c0033;
		public static final int rc_input_voice=0x7f0c0026;
		public static final int rc_kicked_from_chatroom=0x7f0c0053;
		public static final int rc_message_content_draft=0x7f0c0022;
		public static final int rc_message_content_image=0x7f0c001e;
		public static final int rc_message_content_location=0x7f0c0021;
		public static final int rc_message_content_rich_text=0x7f0c0020;
		public static final int rc_message_content_voice=0x7f0c001f;
		public static final int rc_message_unknown=0x7f0c004c;
		public static final int rc_message_unread_count=0x7f0c0025;
		public static final int rc_name=0x7f0c0000;
		public static final int rc_network_error=0x7f0c0059;
		public static final int rc_network_exception=0x7f0c005a;
		public static final int rc_network_is_busy=0x7f0c0058;
		public static final int rc_notice_connecting=0x7f0c0043;
		public static final int rc_notice_create_discussion=0x7f0c0044;
		public static final int rc_notice_create_discussion_fail=0x7f0c0045;
		public static final int rc_notice_data_is_loading=0x7f0c0048;
		public static final int rc_notice_disconnect=0x7f0c0041;
		public static final int rc_notice_download_fail=0x7f0c004a;
		public static final int rc_notice_enter_chatroom=0x7f0c0046;
		public static final int rc_notice_input_conversation_error=0x7f0c0047;
		public static final int rc_notice_load_data_fail=0x7f0c0049;
		public static final int rc_notice_network_unavailable=0x7f0c0040;
		public static final int rc_notice_select_one_picture_at_last=0x7f0c004b;
		public static final int rc_notice_tick=0x7f0c0042;
		public static final int rc_notification_new_msg=0x7f0c0065;
		public static final int rc_notification_new_plural_msg=0x7f0c0066;
		public static final int rc_notification_ticker_text=0x7f0c0064;
		public static final int rc_plugins_camera=0x7f0c0036;
		public static final int rc_plugins_image=0x7f0c0035;
		public static final int rc_plugins_location=0x7f0c0034;
		public static final int rc_plugins_voip=0x7f0c0061;
		public static final int rc_pub_service_info_account=0x7f0c003f;
		public static final int rc_pub_service_info_description=0x7f0c003b;
		public static final int rc_pub_service_info_enter=0x7f0c003c;
		public static final int rc_pub_service_info_follow=0x7f0c003d;
		public static final int rc_pub_service_info_unfollow=0x7f0c003e;
		public static final int rc_read_all=0x7f0c0062;
		public static final int rc_rejected_by_blacklist_prompt=0x7f0c0050;
		public static final int rc_send_format=0x7f0c0054;
		public static final int rc_setting_clear_msg_fail=0x7f0c002a;
		public static final int rc_setting_clear_msg_name=0x7f0c0029;
		public static final int rc_setting_clear_msg_prompt=0x7f0c0028;
		public static final int rc_setting_clear_msg_success=0x7f0c002b;
		public static final int rc_setting_conversation_notify=0x7f0c002e;
		public static final int rc_setting_conversation_notify_fail=0x7f0c002f;
		public static final int rc_setting_get_conversation_notify_fail=0x7f0c0030;
		public static final int rc_setting_name=0x7f0c0027;
		public static final int rc_setting_set_top=0x7f0c002c;
		public static final int rc_setting_set_top_fail=0x7f0c002d;
		public static final int rc_voice_cancel=0x7f0c0038;
		public static final int rc_voice_dialog_cancel_send=0x7f0c0002;
		public static final int rc_voice_dialog_swipe=0x7f0c0001;
		public static final int rc_voice_dialog_time_short=0x7f0c0003;
		public static final int rc_voice_failure=0x7f0c003a;
		public static final int rc_voice_rec=0x7f0c0037;
		public static final int rc_voice_short=0x7f0c0039;
		public static final int rc_voip_cpu_error=0x7f0c0063;
		public static final int rc_waiting=0x7f0c0056;
		public static final int rc_yes=0x7f0c005e;
		public static final int rc_yesterday_format=0x7f0c0055;
		public static final int refreshing=0x7f0c008d;
		public static final int regist_code=0x7f0c0074;
		public static final int regist_icode=0x7f0c0077;
		public static final int regist_msisdn=0x7f0c0073;
		public static final int regist_name=0x7f0c0075;
		public static final int regist_newpwd=0x7f0c0078;
		public static final int regist_pwd=0x7f0c0076;
		public static final int release_to_refresh=0x7f0c008c;
		public static final int reloginbtn=0x7f0c0087;
		public static final int remote_call_failed=0x7f0c00a2;
		public static final int send=0x7f0c00a1;
		public static final int server_error=0x7f0c0083;
		public static final int setmsisdn=0x7f0c009e;
		public static final int setself=0x7f0c009f;
		public static final int store=0x7f0c00af;
		public static final int talk_error=0x7f0c0088;
		public static final int time_error=0x7f0c0091;
		public static final int title_activity_bridge_msg_detail=0x7f0c006e;
		public static final int title_activity_bridge_msg_web=0x7f0c006f;
		public static final int updated_at=0x7f0c008f;
		public static final int updated_just_now=0x7f0c0090;
		public static final int updateversion=0x7f0c009d;
		public static final int username=0x7f0c0079;
		public static final int username_hint=0x7f0c007a;
		public static final int wx=0x7f0c00ad;
		public static final int wxf=0x7f0c00ae;
	}
	public static final class style {
		public static final int BottomDialogStyle=0x7f0d004c;
		public static final int RCTheme=0x7f0d0002;
		public static final int RCTheme_Message_RichContent_TextView=0x7f0d000d;
		public static final int RCTheme_Message_TextView=0x7f0d000b;
		public static final int RCTheme_Message_Username_TextView=0x7f0d000c;
		public static final int RCTheme_Notification=0x7f0d000a;
		public static final int RCTheme_TextView=0x7f0d0003;
		public static final int RCTheme_TextView_Large=0x7f0d0005;
		public static final int RCTheme_TextView_Large_Inverse=0x7f0d0007;
		public static final int RCTheme_TextView_Medium=0x7f0d0006;
		public static final int RCTheme_TextView_New=0x7f0d0008;
		public static final int RCTheme_TextView_Small=0x7f0d0004;
		public static final int RcDialog=0x7f0d0009;
		public static final int TopRightDialogStyle=0x7f0d004b;
		public static final int anim_dialog=0x7f0d004f;
		public static final int anim_left_right=0x7f0d004e;
		public static final int anim_top=0x7f0d004a;
		public static final int btn_top=0x7f0d003f;
		public static final int btn_top2=0x7f0d0040;
		public static final int custom_checkbox=0x7f0d0000;
		public static final int customdialogstyle=0x7f0d003b;
		public static final int item_list_layout=0x7f0d0037;
		public static final int loading_dialog=0x7f0d003a;
		public static final int login_eidttext=0x7f0d0039;
		public static final int main_tab_bottom=0x7f0d003e;
		public static final int main_tab_frame=0x7f0d0041;
		public static final int main_tab_unread=0x7f0d0042;
		public static final int nobg=0x7f0d002a;
		public static final int preview_checkbox=0x7f0d0001;
		public static final int switchStyle=0x7f0d004d;
		public static final int talk_img=0x7f0d003c;
		public static final int talk_msgcontent=0x7f0d003d;
		public static final int text_10_8b8b8b=0x7f0d0023;
		public static final int text_12_555555=0x7f0d0046;
		public static final int text_12_8b8b8b=0x7f0d0022;
		public static final int text_12_bb1d27=0x7f0d0043;
		public static final int text_12_fffc00=0x7f0d0044;
		public static final int text_12_ffffff=0x7f0d0045;
		public static final int text_13_8f8d8d=0x7f0d0036;
		public static final int text_14_111111=0x7f0d0026;
		public static final int text_14_6cb515=0x7f0d0027;
		public static final int text_14_8b8b8b=0x7f0d0030;
		public static final int text_14_ffffff=0x7f0d0031;
		public static final int text_15_111111=0x7f0d0025;
		public static final int text_15_202020=0x7f0d002c;
		public static final int text_15_212121=0x7f0d0012;
		public static final int text_15_333333=0x7f0d002d;
		public static final int text_15_3fc649=0x7f0d001b;
		public static final int text_15_424242=0x7f0d0024;
		public static final int text_15_454545=0x7f0d0015;
		public static final int text_15_585858=0x7f0d001c;
		public static final int text_15_8b8b8b=0x7f0d0021;
		public static final int text_15_ffffff=0x7f0d0035;
		public static final int text_16_000000=0x7f0d0010;
		public static final int text_16_111111=0x7f0d0020;
		public static final int text_16_202020=0x7f0d001f;
		public static final int text_16_4a4a4a=0x7f0d001e;
		public static final int text_17_ffffff=0x7f0d002b;
		public static final int text_18_000000=0x7f0d000f;
		public static final int text_18_000000_bold=0x7f0d000e;
		public static final int text_18_111111=0x7f0d0038;
		public static final int text_18_202020=0x7f0d0013;
		public static final int text_18_212121=0x7f0d0047;
		public static final int text_18_212121_bold=0x7f0d0011;
		public static final int text_18_303030=0x7f0d0034;
		public static final int text_18_3fc649=0x7f0d001a;
		public static final int text_18_484848=0x7f0d0018;
		public static final int text_18_6cb515=0x7f0d0019;
		public static final int text_18_fffc00=0x7f0d0016;
		public static final int text_19_8b8b8b=0x7f0d002f;
		public static final int text_20_111111=0x7f0d0033;
		public static final int text_20_202020=0x7f0d0014;
		public static final int text_20_303030=0x7f0d0032;
		public static final int text_20_a7f501=0x7f0d0029;
		public static final int text_20_ff7700=0x7f0d0017;
		public static final int text_20_ffffff=0x7f0d0028;
		public static final int text_21_6cb515=0x7f0d001d;
		public static final int text_22_212121=0x7f0d0048;
		public static final int text_24_111111=0x7f0d002e;
		public static final int text_30_000000=0x7f0d0049;
	}
	public static final class styleable {
		/**
		 * Attributes that can be used with a AsyncImageView.
		 * 
		 * @see #AsyncImageView_RCCornerRadius
		 * @see #AsyncImageView_RCDefDrawable
		 * @see #AsyncImageView_RCMinShortSideSize
		 * @see #AsyncImageView_RCShape
		 */
		public static final int[] AsyncImageView={0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003};
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCCornerRadius} attribute's value
		 * can be found in the {@link #AsyncImageView} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCCornerRadius
		 */
		public static final int AsyncImageView_RCCornerRadius=1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCDefDrawable} attribute's value can
		 * be found in the {@link #AsyncImageView} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCDefDrawable
		 */
		public static final int AsyncImageView_RCDefDrawable=3;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCMinShortSideSize} attribute's value
		 * can be found in the {@link #AsyncImageView} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCMinShortSideSize
		 */
		public static final int AsyncImageView_RCMinShortSideSize=0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCShape} attribute's value can be
		 * found in the {@link #AsyncImageView} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCShape
		 */
		public static final int AsyncImageView_RCShape=2;
		/**
		 * Attributes that can be used with a InputView.
		 * 
		 * @see #InputView_RCStyle
		 */
		public static final int[] InputView={0x7f010004};
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCStyle} attribute's value can be
		 * found in the {@link #InputView} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCStyle
		 */
		public static final int InputView_RCStyle=0;
		/**
		 * Attributes that can be used with a RCCircleFlowIndicator.
		 * 
		 * @see #RCCircleFlowIndicator_RCActiveColor
		 * @see #RCCircleFlowIndicator_RCActiveType
		 * @see #RCCircleFlowIndicator_RCCentered
		 * @see #RCCircleFlowIndicator_RCFadeOut
		 * @see #RCCircleFlowIndicator_RCInactiveColor
		 * @see #RCCircleFlowIndicator_RCInactiveType
		 * @see #RCCircleFlowIndicator_RCRadius
		 * @see #RCCircleFlowIndicator_RCSnap
		 * @see #RCCircleFlowIndicator_RCSpacing
		 */
		public static final int[] RCCircleFlowIndicator={0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
				0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e};
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCActiveColor} attribute's value can
		 * be found in the {@link #RCCircleFlowIndicator} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCActiveColor
		 */
		public static final int RCCircleFlowIndicator_RCActiveColor=0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCActiveType} attribute's value can
		 * be found in the {@link #RCCircleFlowIndicator} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCActiveType
		 */
		public static final int RCCircleFlowIndicator_RCActiveType=7;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCCentered} attribute's value can be
		 * found in the {@link #RCCircleFlowIndicator} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCCentered
		 */
		public static final int RCCircleFlowIndicator_RCCentered=4;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCFadeOut} attribute's value can be
		 * found in the {@link #RCCircleFlowIndicator} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCFadeOut
		 */
		public static final int RCCircleFlowIndicator_RCFadeOut=5;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCInactiveColor} attribute's value
		 * can be found in the {@link #RCCircleFlowIndicator} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCInactiveColor
		 */
		public static final int RCCircleFlowIndicator_RCInactiveColor=1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCInactiveType} attribute's value can
		 * be found in the {@link #RCCircleFlowIndicator} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCInactiveType
		 */
		public static final int RCCircleFlowIndicator_RCInactiveType=6;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCRadius} attribute's value can be
		 * found in the {@link #RCCircleFlowIndicator} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCRadius
		 */
		public static final int RCCircleFlowIndicator_RCRadius=2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCSnap} attribute's value can be
		 * found in the {@link #RCCircleFlowIndicator} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCSnap
		 */
		public static final int RCCircleFlowIndicator_RCSnap=8;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCSpacing} attribute's value can be
		 * found in the {@link #RCCircleFlowIndicator} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCSpacing
		 */
		public static final int RCCircleFlowIndicator_RCSpacing=3;
		/**
		 * Attributes that can be used with a RCViewFlow.
		 * 
		 * @see #RCViewFlow_RCSideBuffer
		 */
		public static final int[] RCViewFlow={0x7f010005};
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#RCSideBuffer} attribute's value can
		 * be found in the {@link #RCViewFlow} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:RCSideBuffer
		 */
		public static final int RCViewFlow_RCSideBuffer=0;
		/**
		 * Attributes that can be used with a RoundProgressBar.
		 * 
		 * @see #RoundProgressBar_max
		 * @see #RoundProgressBar_roundColor
		 * @see #RoundProgressBar_roundProgressColor
		 * @see #RoundProgressBar_roundWidth
		 * @see #RoundProgressBar_style
		 * @see #RoundProgressBar_textColor
		 * @see #RoundProgressBar_textIsDisplayable
		 * @see #RoundProgressBar_textSize
		 */
		public static final int[] RoundProgressBar={0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
				0x7f010014, 0x7f010015, 0x7f010016};
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#max} attribute's value can be found
		 * in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:max
		 */
		public static final int RoundProgressBar_max=5;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#roundColor} attribute's value can be
		 * found in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:roundColor
		 */
		public static final int RoundProgressBar_roundColor=0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#roundProgressColor} attribute's value
		 * can be found in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:roundProgressColor
		 */
		public static final int RoundProgressBar_roundProgressColor=1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#roundWidth} attribute's value can be
		 * found in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:roundWidth
		 */
		public static final int RoundProgressBar_roundWidth=2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#style} attribute's value can be found
		 * in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:style
		 */
		public static final int RoundProgressBar_style=7;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#textColor} attribute's value can be
		 * found in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:textColor
		 */
		public static final int RoundProgressBar_textColor=3;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#textIsDisplayable} attribute's value
		 * can be found in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:textIsDisplayable
		 */
		public static final int RoundProgressBar_textIsDisplayable=6;
		/**
		 * <p>
		 * This symbol is the offset where the {@link cn.net.fendario.xrbridge.R.attr#textSize} attribute's value can be
		 * found in the {@link #RoundProgressBar} array.
		 * 
		 * @attr name cn.net.fendario.xrbridge:textSize
		 */
		public static final int RoundProgressBar_textSize=4;
	}
}
