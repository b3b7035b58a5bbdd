package com.dorvofen.praisecrosspromotions;

/** Wrapper class that holds lib pc resources */
public final class R
{
  
  public static final class drawable
  {
    public static final int phunpromo__app_icon_placeholder = 2130837658;
    public static final int phunpromo__app_icon_placeholder_list = 2130837659;
    public static final int phunpromo__arrow = 2130837660;
    public static final int phunpromo__bar_blue = 2130837661;
    public static final int phunpromo__bg = 2130837662;
    public static final int phunpromo__bg_var = 2130837663;
    public static final int phunpromo__button_item = 2130837664;
    public static final int phunpromo__button_small = 2130837665;
    public static final int phunpromo__info_header_bg = 2130837666;
    public static final int phunpromo__item_bg = 2130837667;
    public static final int phunpromo__item_divider = 2130837668;
    public static final int phunpromo__small_btn = 2130837669;
    public static final int phunpromo__small_btn_down = 2130837670;
    public static final int phunpromo__tab = 2130837671;
    public static final int phunpromo__thumbnail_placeholder = 2130837672;
  }
  
  public static final class layout
  {
    public static final int phunpromo__divider = 2130903078;
    public static final int phunpromo__home = 2130903079;
    public static final int phunpromo__info = 2130903080;
    public static final int phunpromo__info_header = 2130903081;
    public static final int phunpromo__info_item = 2130903082;
    public static final int phunpromo__info_sub = 2130903083;
    public static final int phunpromo__moreapp = 2130903084;
    public static final int phunpromo__moreapp_gallery_item = 2130903085;
    public static final int phunpromo__moreapps = 2130903086;
    public static final int phunpromo__moreapps_item = 2130903087;
    public static final int phunpromo__screenshots = 2130903088;
    public static final int phunpromo_preference_item = 2130903089;
    public static final int phunpromo_preference_login = 2130903090;
    public static final int phunpromo_preference_test = 2130903091;
  }
  
  public static final class string
  {
    public static final int crosspromo_about = 2131099708;
    public static final int crosspromo_about_description = 2131099712;
    public static final int crosspromo_about_err_facebook = 2131099713;
    public static final int crosspromo_about_err_twitter = 2131099714;
    public static final int crosspromo_about_err_website = 2131099715;
    public static final int crosspromo_about_facebook = 2131099709;
    public static final int crosspromo_about_facebookurl = 2131099716;
    public static final int crosspromo_about_twitter = 2131099710;
    public static final int crosspromo_about_twitterurl = 2131099717;
    public static final int crosspromo_about_website = 2131099711;
    public static final int crosspromo_info_about_company = 2131099697;
    public static final int crosspromo_info_about_dorvofen = 2131099696;
    public static final int crosspromo_info_divider = 2131099701;
    public static final int crosspromo_info_free = 2131099699;
    public static final int crosspromo_info_legal = 2131099698;
    public static final int crosspromo_info_price = 2131099700;
    public static final int crosspromo_info_rate_this_app = 2131099694;
    public static final int crosspromo_info_send_feedback = 2131099695;
    public static final int crosspromo_info_share = 2131099693;
    public static final int crosspromo_info_title = 2131099691;
    public static final int crosspromo_info_update = 2131099692;
    public static final int crosspromo_legal_COPYRIGHT_URL = 2131099707;
    public static final int crosspromo_legal_PRIVACY_POLICY_URL = 2131099706;
    public static final int crosspromo_legal_TERMS_OF_USE_URL = 2131099705;
    public static final int crosspromo_legal_copy_right = 2131099704;
    public static final int crosspromo_legal_privacy_policy = 2131099703;
    public static final int crosspromo_legal_term_of_use = 2131099702;
    public static final int crosspromo_menu_about = 2131099689;
    public static final int crosspromo_menu_info = 2131099687;
    public static final int crosspromo_menu_more_apps = 2131099690;
    public static final int crosspromo_menu_settings = 2131099688;
    public static final int crosspromo_more_app_share_moreapp = 2131099719;
    public static final int crosspromo_server_crosspromotionserver = 2131099685;
    public static final int crosspromo_server_noservice = 2131099686;
    public static final int crosspromo_server_services = 2131099684;
    public static final int crosspromo_setting_category = 2131099718;
    public static final int crosspromo_share_body1 = 2131099722;
    public static final int crosspromo_share_body2 = 2131099723;
    public static final int crosspromo_share_email_send_mail = 2131099720;
    public static final int crosspromo_share_subject = 2131099721;
    public static final int phunpromo__error_callback_not_implemented = 2131099653;
    public static final int phunpromo__error_text = 2131099648;
    public static final int phunpromo__error_text_connection = 2131099649;
    public static final int phunpromo__error_text_empty = 2131099650;
    public static final int phunpromo__error_text_missing_market = 2131099652;
    public static final int phunpromo__error_text_reload = 2131099651;
    public static final int phunpromo__img_content_descp = 2131099654;
    public static final int phunpromo__info_about = 2131099655;
    public static final int phunpromo__info_about_customer_btn = 2131099656;
    public static final int phunpromo__info_about_developer_btn = 2131099657;
    public static final int phunpromo__info_app_name = 2131099658;
    public static final int phunpromo__info_app_version = 2131099659;
    public static final int phunpromo__info_facebook_btn = 2131099660;
    public static final int phunpromo__info_image_place_holder = 2131099661;
    public static final int phunpromo__info_legal_btn = 2131099662;
    public static final int phunpromo__info_legal_copy_right = 2131099663;
    public static final int phunpromo__info_legal_privacy_policy = 2131099664;
    public static final int phunpromo__info_legal_term_of_use = 2131099665;
    public static final int phunpromo__info_rate_this_app_btn = 2131099666;
    public static final int phunpromo__info_send_feedback_btn = 2131099667;
    public static final int phunpromo__info_send_mail = 2131099668;
    public static final int phunpromo__info_share_this_app_btn = 2131099669;
    public static final int phunpromo__info_twitter_btn = 2131099670;
    public static final int phunpromo__info_update_btn = 2131099671;
    public static final int phunpromo__info_website_btn = 2131099672;
    public static final int phunpromo__moreapps_details_text_header = 2131099673;
    public static final int phunpromo__moreapps_free = 2131099674;
    public static final int phunpromo__settings_login = 2131099675;
    public static final int phunpromo__share_body1 = 2131099682;
    public static final int phunpromo__share_body2 = 2131099683;
    public static final int phunpromo__share_email_send_mail = 2131099680;
    public static final int phunpromo__share_subject = 2131099681;
    public static final int phunpromo__text_place_holder = 2131099676;
    public static final int phunpromo__text_place_holder_price = 2131099677;
    public static final int phunpromo__url_facebook = 2131099678;
    public static final int phunpromo__url_twitter = 2131099679;
  }
  
  public static final class style
  {
    public static final int DetailsDialogFragment = 2131165184;
  }
  
  public static final class xml
  {
    public static final int phunpromo_preference_header = 2131034112;
    public static final int phunpromo_preference_header_legacy = 2131034113;
  }
  
  public static final class id
  {
    public static final int phunpromo_moreappItem = 2131361889;
    public static final int phunpromo__moreappsItemIcon = 2131361890;
    public static final int phunpromo__moreappsItemTitle = 2131361891;
    public static final int phunpromo__moreappsItemBotton = 2131361892;
    public static final int phunpromo__moreappsItemGallery = 2131361893;
    public static final int phunpromo__moreappsItemDescription = 2131361894;
    public static final int phunpromo__errorLayout = 2131361897;
    public static final int phunpromo__errorButton = 2131361898;
    public static final int phunpromo__errorText = 2131361899;
    public static final int phunpromo_moreappsItemArrow = 2131361900;
    public static final int phunpromo__screenshotsViewPager = 2131361901;
    public static final int phunpromo__screenshotsPageIndicator = 2131361902;
    public static final int textView1 = 2131361903;
    public static final int button1 = 2131361904;
    public static final int button2 = 2131361905;
    public static final int phunpromo__progress = 2131361896;
    public static final int phunpromo__moreappsList = 2131361895;
    public static final int phunpromo__fragment = 2131361875;
    public static final int phunpromo__infoLayout = 2131361876;
    public static final int phunpromo__infoLayoutHeader = 2131361877;
    public static final int phunpromo__infoImageAppIconHolder = 2131361878;
    public static final int phunpromo__infoButtonUpdate = 2131361879;
    public static final int phunpromo__infoLayoutAppTextContainer = 2131361880;
    public static final int phunpromo__infoTextAppTitle = 2131361881;
    public static final int phunpromo__infoTextAppVersion = 2131361882;
    public static final int phunpromo__infoItemButton = 2131361883;
    public static final int phunpromo__infoSubLayout = 2131361884;
    public static final int phunpromo__infoSubLayoutLogo = 2131361885;
    public static final int phunpromo__infoSubImageLogo = 2131361886;
    public static final int phunpromo__infoSubTextDescription = 2131361887;
    public static final int phunpromo__infoSubDivider = 2131361888;
  }
  
  public static final class anim
  {
    public static final int phunpromo__decelerate_quint = 2130968580;
    public static final int phunpromo__fragment_slide_left_enter = 2130968581;
    public static final int phunpromo__fragment_slide_left_exit = 2130968582;
    public static final int phunpromo__fragment_slide_right_enter = 2130968583;
    public static final int phunpromo__fragment_slide_right_exit = 2130968584;
  }
}
