/*
 * Checks that the resources the SDK looks up by name exist, by parsing two tables of spec strings.
 * Each LAYOUTS entry is inflated and each listed id is checked for presence and for the view class
 * named beside it; each RESOURCES name is resolved with getIdentifier. Missing or mismatched items
 * are gathered into one list and asserted empty, so a single run reports all of them. Two
 * formatted strings are then filled in, and SDKParamsIniter fills a DataMap whose value is checked
 * for every static String key of SDKConfigKey.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKConfigKey;
import com.lanrato.riversdk.core.model.SDKParamsIniter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK finds every screen, view, text and setting by name (ResourceUtils), so a renamed or
 * dropped resource only shows up at run time. This test inflates each layout the code loads by
 * name, finds each id the code looks up in it with the view type the code casts it to, checks the
 * other resources named in the code, and loads the SDK config map from the string resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceLookupTest {

    /** layout: id=type ... (type: android.widget class, or a full class name); "." is the root view */
    private static final String[] LAYOUTS = {
            "a1_floatview_circle_menu: .=android.view.ViewGroup",
            "a1_floatview_circle_menu_item: .=android.view.ViewGroup iv_red_point=ImageView iv_icon=ImageView tv_name=TextView",
            "g1_sdk_activity_game_helper: iv_bg=ImageView btn_close=ImageView rv_funtions=androidx.recyclerview.widget.RecyclerView",
            "g1_sdk_activity_googlepay: iv_pay_loading=ImageView",
            "g1_sdk_age_classification_dialog_layout: rg_age=RadioGroup rb_under_age=RadioButton rb_between_age=RadioButton rb_above_age=RadioButton",
            "g1_sdk_area_code_pop_up_view: rv_area_code=androidx.recyclerview.widget.RecyclerView",
            "g1_sdk_dialog_common_layout: iv_sdk_dialog_icon=ImageView iv_sdk_dialog_close=ImageView tv_sdk_dialog_title=TextView"
                    + " tv_sdk_dialog_content=TextView ll_sdk_dialog_content=android.view.View btn_dialog_confirm=Button"
                    + " btn_dialog_cancel=Button layout_sdk_custom_view=android.view.ViewGroup",
            "g1_sdk_email_login_view_layout: et_account=EditText btn_login=Button iv_sdk_close=ImageView",
            "g1_sdk_floatview_apply_permission_dialog: iv_close=ImageView btn_commit=Button tv_never_show=TextView",
            "g1_sdk_game_helper_item: tv_funciton_name=TextView iv_function_logo=ImageView iv_red_point=ImageView",
            "g1_sdk_item_area_code: tv_area_code=TextView",
            "g1_sdk_login_view_layout: et_account=EditText et_password=EditText btn_login=android.view.View"
                    + " tv_register=android.view.View tv_find_pwd=android.view.View tv_privacy=android.view.View"
                    + " tv_terms=android.view.View iv_sdk_close=android.view.View ll_login_buttons=LinearLayout",
            "g1_sdk_korea_privacy_login_button: tv_login_app_name=TextView iv_login_app_icon=ImageView",
            "g1_sdk_korea_privacy_login_layout: rv_login_buttons=androidx.recyclerview.widget.RecyclerView",
            "g1_sdk_notice_permission_dialog: tv_content=TextView tv_title=TextView btn_commit=Button iv_close_btn=ImageView"
                    + " iv_notice_icon=ImageView rl_content=RelativeLayout",
            "g1_sdk_phone_login_view_layout: et_account=EditText iv_more_account=ImageView tv_area_code=TextView btn_login=Button"
                    + " iv_sdk_close=ImageView",
            "g1_sdk_privacy_layout: iv_close_btn=ImageView tv_agreements_tips=TextView btn_accept=TextView btn_terms=TextView"
                    + " btn_privacy=TextView",
            "g1_sdk_register_view_layout: et_account=EditText et_password=EditText et_confirm_password=EditText"
                    + " btn_register=android.view.View iv_back=android.view.View",
            "g1_sdk_verify_code_view_layout: tv_agreement=TextView ll_subscribe_email_container=LinearLayout"
                    + " iv_agree_subscribe=ImageView iv_back=ImageView iv_agree_privacy=ImageView et_verify_code=EditText"
                    + " btn_login=Button btn_retry_send_code=Button",
            "g1_sdk_webview_captcha_layout: fl_content_view=FrameLayout pb_progress=ProgressBar",
            "g1_sdk_webview_content_layout: rl_container=RelativeLayout iv_back=ImageView iv_close=ImageView iv_sdk_icon=ImageView"
                    + " fl_content_view=FrameLayout pb_progress=ProgressBar webview_container=android.view.View",
            "g1_sdk_webview_error_layout: iv_retry=android.view.View",
            "g1_sdk_webview_korea_privacy_layout: fl_content_view=FrameLayout pb_progress=ProgressBar",
            "g1_sdk_webview_privacy_layout: btn_decline=Button btn_accept=Button fl_content_view=FrameLayout pb_progress=ProgressBar"
                    + " iv_sdk_icon=ImageView",
            "g1_sdk_welcome_dialog_layout: tv_welcome=TextView",
            "i1_sdk_fb_social_dot_progress_view: iv_loading=ImageView iv_loading_bg=ImageView iv_current=ImageView iv_hover=ImageView"
                    + " tv_reach_text=TextView rl_container=RelativeLayout",
            "i1_sdk_fb_social_friends_item_view: tv_friends_name=TextView iv_friends_avtar=ImageView cb_friends_selector=CheckBox"
                    + " iv_friends_state=ImageView",
            "i1_sdk_fb_social_invite_friends_layout: gw_invitable_firends=GridView tv_firends_empty=TextView"
                    + " btn_social_invite=Button ctv_select_all=CheckedTextView",
            "i1_sdk_fb_social_item_view: fl_item=FrameLayout iv_icon=ImageView tv_item_text=RadioButton iv_item_selector=ImageView"
                    + " iv_red_point=ImageView iv_social_item=ImageView",
            "i1_sdk_fb_social_main_activity: iv_close=ImageView iv_question=ImageView iv_user_avtar=ImageView iv_fb_like=ImageView"
                    + " tv_username=TextView tv_invited_info=TextView"
                    + " lv_social_item=com.lanrato.riversdk.core.facebook.social.view.SocialItemListView"
                    + " iv_facebook_share=ImageView iv_line_share=ImageView fl_content_area=FrameLayout",
            "i1_sdk_fb_social_myreward_item_view: tv_time=TextView tv_name=TextView tv_gottype=TextView tv_status=TextView",
            "i1_sdk_fb_social_present_friends_layout: gv_sendable_firends=GridView tv_firends_empty=TextView"
                    + " btn_social_present_gift=Button btn_social_receive_gift=Button pb_receive_progress=ProgressBar"
                    + " tv_receive_progress=TextView",
            "i1_sdk_fb_social_reward_item_view: tv_reward_content=TextView tv_target_content=TextView iv_reward_checked=ImageView"
                    + " iv_reward_got=ImageView",
            "i1_sdk_fb_social_rewards_center_layout: gw_rewards=GridView"
                    + " progressbar_dot=com.lanrato.riversdk.core.facebook.social.view.DotProgressBar",
            "i1_sdk_fb_social_rewards_myself_layout: lv_my_rewards=ListView",
            "r1_baseview_snackbar_layout: rl_snackbar=RelativeLayout tv_content=TextView",
            "r1_error_msg_dialog: tv_msg=TextView btn_commit=Button",
            "r1_plat_core_view_webview_activity: fl_content=FrameLayout pb_progress=ProgressBar webview_container=android.view.View",
            "r1_sdk_custom_dialog_layout: tv_title=TextView tv_content=TextView btn_confirm=TextView btn_cancel=TextView"
                    + " rl_content_container=RelativeLayout iv_title_bg=ImageView iv_content_bg=ImageView",
            "r1_sdk_dialog_exact_progress: r1_sdk_progress_bar=com.lanrato.riversdk.core.view.SDKProgressBar",
            "r1_sdk_dialog_msg_tip: tv_sdk_dialog_msg_content=TextView btn_dialog_confirm=Button",
            "r1_sdk_dialog_progress: progressBarCircularIndetermininate=com.lanrato.riversdk.core.view.ProgressBarCircularIndeterminate",
            "r1_sdk_feedback_success_layout: complain_success_layout=android.view.ViewGroup tv_success_tip=TextView",
            "r1_sdk_floatview_apply_permission_dialog: tv_content=TextView tv_cancel=TextView tv_confirm=TextView",
            "r1_sdk_notice_permission_dialog: tv_content=TextView tv_title=TextView btn_commit=Button iv_close_btn=ImageView"
                    + " iv_notice_icon=ImageView",
            "r1_sdk_purchase_error_tip_dialog: tv_content=TextView tv_title=TextView tv_btn=TextView iv_close_btn=ImageView"
                    + " iv_setting=ImageView ll_btn_container=LinearLayout iv_arrow=ImageView",
            "r1_sdk_resupply_dialog: fl_content=FrameLayout tv_content=TextView tv_confirm=TextView tv_cancel=TextView"
                    + " ll_btn=LinearLayout vertical_split=android.view.View horizontal_split=android.view.View",
            "r1_sdk_tip_dialog_content_layout: tv_title=TextView tv_message=TextView",
            "r1_sdk_top_toast_layout: rl_snackbar=RelativeLayout tv_content=TextView",
            "r1_sdk_user_update_dialog: tv_content=TextView tv_cancel=TextView tv_confirm=TextView",
    };

    /** other resources the code looks up by name: type: names */
    private static final String[] RESOURCES = {
            "color: g1_sdk_place_holder_color_config g1_sdk_purchase_error_dialog_theme_color g1_sdk_text_color_config"
                    + " g1_sdk_theme_color i1_sdk_fb_social_fl_fb_content_area_bg i1_sdk_fb_social_item_text_checked"
                    + " i1_sdk_fb_social_item_text_normal i1_sdk_fb_social_white r1_custom_dialog_color"
                    + " r1_custom_dialog_confirm_color r1_transparent",
            "drawable: g1_sdk_game_helper_item_bg g1_sdk_icon i1_sdk_fb_social_btn i1_sdk_fb_social_btn_disable"
                    + " i1_sdk_fb_social_default_avatar i1_sdk_fb_social_gift_invaild i1_sdk_fb_social_gift_receivable"
                    + " i1_sdk_fb_social_gift_sendable i1_sdk_fb_social_progressbar_dot_hover i1_sdk_fb_social_progressbar_dot_unreach"
                    + " i1_sdk_fb_social_friends_pic i1_sdk_fb_social_awards_pic i1_sdk_fb_social_myself_pic"
                    + " i1_sdk_fb_social_present_pic i1_sdk_fb_social_facebook_get_btn i1_sdk_fb_social_facebook_got_btn"
                    + " i1_sdk_fb_social_line_get_btn i1_sdk_fb_social_line_got_btn g1_sdk_float_logo g1_sdk_float_red_point"
                    + " g1_sdk_google_login_round_icon g1_sdk_fb_login_iv g1_sdk_guest_login_for_korea_iv g1_sdk_login_avatar"
                    + " g1_sdk_tw_login_icon g1_sdk_line_login_icon g1_sdk_naver_login_icon g1_sdk_email_login_icon"
                    + " g1_sdk_phone_login_icon g1_sdk_hw_login_icon",
            "dimen: g1_dp_20 g1_dp_205 g1_dp_60 g1_dp_80 g1_sp_12 g1_sp_18",
            "style: g1_common_dialog_style g1_dialog_style r1_dialog_style",
            "attr: riverMaskRadius riverNormalColor riverNormalDrawable riverPressedColor",
            "integer: g1_age_level riversdk_platform_version_code",
            "anim: r1_webview_enter_anim r1_webview_hide_anim",
            "array: g1_sdk_third_login_type_array",
            "id: river_data_monitor_tag_view_onclick_timestamp",
            "string: PTCODE LANGUAGE riversdk_key riversdk_platform_version_name google_play_server_client_id g1_sdk_default_host"
                    + " g1_korea_privacy_refuse_tips g1_login_fail_too_many_tip g1_network_error_notice g1_reset_password"
                    + " g1_sdk_account g1_sdk_agreements_tips g1_sdk_brand g1_sdk_brand_email g1_sdk_cancel_text"
                    + " g1_sdk_cant_continue_game g1_sdk_copy_success g1_sdk_create_account_cancel_tip"
                    + " g1_sdk_create_account_comfirm_tip g1_sdk_create_email_account_tip g1_sdk_create_phone_account_tip"
                    + " g1_sdk_dialog_accept_btn_text g1_sdk_dialog_confirm_btn_text g1_sdk_dialog_decline_btn_text"
                    + " g1_sdk_dialog_notice g1_sdk_email_error_tip g1_sdk_enter_account_text g1_sdk_enter_pwd_text g1_sdk_fb"
                    + " g1_sdk_google g1_sdk_guest g1_sdk_init_success g1_sdk_line g1_sdk_naver g1_sdk_no"
                    + " g1_sdk_notice_permission_dialog_btn_text g1_sdk_notice_permission_dialog_content"
                    + " g1_sdk_notice_permission_dialog_title g1_sdk_password_not_match g1_sdk_phone_error_tip"
                    + " g1_sdk_refuse_privacy_tips g1_sdk_register_agree_privacy g1_sdk_register_agree_service"
                    + " g1_sdk_register_agree_text g1_sdk_register_agree_text1 g1_sdk_register_agree_text2"
                    + " g1_sdk_register_agreement_text g1_sdk_require_write_info_text g1_sdk_retry_send_code_count_down_tip"
                    + " g1_sdk_retry_send_code_tip g1_sdk_send_email_code_success_tip g1_sdk_send_phone_code_success_tip"
                    + " g1_sdk_switch_account_success g1_sdk_tip g1_sdk_twitter g1_sdk_update_btn_text g1_sdk_update_dialog_text"
                    + " g1_sdk_update_message g1_sdk_verify_code_title_tip g1_sdk_webview_retry_later_tip"
                    + " g1_sdk_welcome_tip g1_sdk_with_parents_agreement g1_sdk_write g1_sdk_yes g1_toast_choose_role_info g1_toast_login_info"
                    + " i1_sdk_fb_social_cancel i1_sdk_fb_social_copy_serial_num_success i1_sdk_fb_social_invite_friend"
                    + " i1_sdk_fb_social_invite_string i1_sdk_fb_social_not_found_line_app i1_sdk_fb_social_present_gift"
                    + " i1_sdk_fb_social_reward i1_sdk_fb_social_reward_center i1_sdk_fb_social_toast_no_choose_friend"
                    + " i1_sdk_fb_social_toast_no_receive_gift i1_sdk_fb_social_toast_no_send_gift i1_sdk_fb_social_unknown_friend"
                    + " r1_firebase_get_token_failed r1_firebase_subscribe_topic_failed r1_firebase_subscribe_topic_success"
                    + " r1_firebase_unsubscribe_topic_failed r1_firebase_unsubscribe_topic_success r1_get_deepklink_success"
                    + " r1_get_deeplink_fail r1_goto_activate r1_gp_acknowledge_exception r1_gp_billing_exception"
                    + " r1_gp_consume_exception r1_gp_init_exception r1_gp_item_already_owned r1_gp_item_not_owned"
                    + " r1_gp_item_unavailable r1_gp_login_fail r1_gp_login_success r1_gp_logout_fail r1_gp_product_id_not_exists"
                    + " r1_gp_purchase_error r1_gp_query_exception r1_gp_service_connect_fail r1_gp_service_disconnect"
                    + " r1_gp_service_unavailable r1_gp_store_lack_of_perm r1_gp_subscriptions_are_not_available"
                    + " r1_gp_user_canceled r1_network_error r1_purchase_tips r1_sdk_bind_failed r1_sdk_bind_success"
                    + " r1_sdk_confirm r1_sdk_contact_service r1_sdk_contact_service_tips r1_sdk_diagnosis_app_name"
                    + " r1_sdk_diagnosis_app_version r1_sdk_diagnosis_brand_model r1_sdk_diagnosis_current_net"
                    + " r1_sdk_diagnosis_has_net r1_sdk_diagnosis_is_has_net r1_sdk_diagnosis_local_dns"
                    + " r1_sdk_diagnosis_local_dns1_text r1_sdk_diagnosis_local_dns2_text r1_sdk_diagnosis_local_gate_wap"
                    + " r1_sdk_diagnosis_local_gateway_text r1_sdk_diagnosis_local_host_text r1_sdk_diagnosis_local_ip"
                    + " r1_sdk_diagnosis_local_ip_text r1_sdk_diagnosis_no_net r1_sdk_diagnosis_no_network_text"
                    + " r1_sdk_diagnosis_os_version r1_sdk_diagnosis_ping_content r1_sdk_diagnosis_ping_tip"
                    + " r1_sdk_exit_game_cancel r1_sdk_exit_game_confirm r1_sdk_exit_game_text r1_sdk_fb_friendinfo_empty"
                    + " r1_sdk_file_not_exists r1_sdk_get_fb_friendinfo_success r1_sdk_ingame_resupply_tips r1_sdk_login_failed"
                    + " r1_sdk_login_success r1_sdk_purchase_resupply_tips r1_sdk_request_timeout r1_sdk_retry_later"
                    + " r1_sdk_video_compress_failure r1_sdk_video_compress_require_tip r1_social_invalid_params"
                    + " r1_social_share_success r1_thrid_payment_close r1_toast_login_info r1_user_cancel"
                    + " ri_sdk_diagnosis_dns_parse_fail ri_sdk_diagnosis_dns_parse_result ri_sdk_diagnosis_dns_parse_time"
                    + " ri_sdk_diagnosis_domain_parse_text",
    };

    /**
     * The collected problems are asserted before the formatted strings and the config map are
     * checked, so a missing resource stops the run before those later parts are reached.
     */
    @Test
    public void everyResourceTheCodeNamesIsThere() throws Exception {
        // Robolectric's application supplies the resources and the package name that every lookup
        // below uses.
        Context context = RuntimeEnvironment.getApplication();
        // Holds one line per missing or mismatched item instead of failing on the first, so the
        // final assertion lists every problem at once.
        List<String> problems = new ArrayList<>();

        // layouts and the views looked up in them
        for (String spec : LAYOUTS) {
            // The layout name is everything before the first colon, e.g. "g1_sdk_item_area_code"
            // from "g1_sdk_item_area_code: tv_area_code=TextView".
            String layout = spec.substring(0, spec.indexOf(':'));
            // The layout is resolved by name through ResourceUtils, the same way the class comment
            // says the SDK finds it.
            int layoutId = ResourceUtils.getLayoutId(context, layout);
            // The test treats id 0 as a missing layout; the rest of the entry is skipped because
            // no view can be looked up without an inflated root.
            if (layoutId == 0) {
                problems.add("layout " + layout + " missing");
                continue;
            }
            View root;
            try {
                // A FrameLayout parent with attachToRoot false lets the root's layout_ attributes
                // become layout params without attaching the view anywhere.
                root = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                problems.add("layout " + layout + " does not inflate: " + e);
                continue;
            }
            // trim is needed because the text after the colon starts with a space: split would
            // otherwise yield an empty first entry, and its missing '=' would make substring(0,
            // -1) throw. The concatenated pieces also begin with spaces, which the \s+ split
            // absorbs.
            for (String entry : spec.substring(spec.indexOf(':') + 1).trim().split("\\s+")) {
                // Name and type are split at the first '=', so ".=android.view.ViewGroup" gives
                // name "." and type "android.view.ViewGroup".
                String name = entry.substring(0, entry.indexOf('='));
                String type = entry.substring(entry.indexOf('=') + 1);
                // A type with no dot is short for android.widget, e.g. "TextView" becomes
                // android.widget.TextView; one with a dot, such as
                // androidx.recyclerview.widget.RecyclerView, is used as is. A misspelled type
                // throws ClassNotFoundException, which the method declares, so the test errors out
                // instead of adding a problem.
                Class<?> expected = Class.forName(type.contains(".") ? type : "android.widget." + type);
                // "." checks the inflated root itself; any other name is resolved to an id and
                // searched for under the root.
                View view = name.equals(".") ? root : root.findViewById(ResourceUtils.getResourceId(context, name));
                // A missing id and a present view of the wrong class are reported separately, so
                // the message shows which of the two broke, e.g. "g1_sdk_item_area_code: no view
                // tv_area_code".
                if (view == null) {
                    problems.add(layout + ": no view " + name);
                } else if (!expected.isInstance(view)) {
                    // The message names both the class found and the one expected, e.g. a
                    // LinearLayout where the code casts to RelativeLayout.
                    problems.add(layout + ": " + name + " is " + view.getClass().getName() + ", code casts it to " + type);
                }
            }
        }
        // CommonDialog casts the message's layout params to FrameLayout.LayoutParams
        View common = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "g1_sdk_dialog_common_layout"), null);
        // The view is taken from the layout inflated just above with a null parent; that only
        // drops the root's own params, so this view's params still come from its parent in the
        // layout file.
        View message = common.findViewById(ResourceUtils.getResourceId(context, "tv_sdk_dialog_content"));
        // A missing view was already reported by the loop, so only a present view with params of
        // another class is added here; its params are FrameLayout.LayoutParams only when its
        // parent in the layout generates them, as a FrameLayout does.
        if (message != null && !(message.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            problems.add("g1_sdk_dialog_common_layout: tv_sdk_dialog_content is not in a FrameLayout");
        }

        // everything else looked up by name
        for (String spec : RESOURCES) {
            // Each RESOURCES entry is a resource type before the colon and space-separated names
            // after it, e.g. type "dimen" with g1_dp_20, g1_dp_205 and four more names.
            String type = spec.substring(0, spec.indexOf(':'));
            for (String name : spec.substring(spec.indexOf(':') + 1).trim().split("\\s+")) {
                // getIdentifier returns 0 when no resource of that name and type exists in the
                // package, which marks the name missing; a name that exists only under another
                // type still fails.
                if (context.getResources().getIdentifier(name, type, context.getPackageName()) == 0) {
                    // Entries read type/name, e.g. "string/g1_sdk_no missing".
                    problems.add(type + "/" + name + " missing");
                }
            }
        }
        // Comparing with an empty list makes the failure message print the whole problem list.
        assertEquals("resources the code looks up by name", new ArrayList<String>(), problems);

        // a formatted text takes the arguments its caller passes
        assertEquals("(59s)", ResourceUtils.getString(context, "g1_sdk_retry_send_code_count_down_tip", 59));
        // Only checks that the argument 25 appears in the text, so the wording may change as long
        // as the string takes the number.
        assertTrue(ResourceUtils.getString(context, "i1_sdk_fb_social_invite_string", 25).contains("25"));

        // the SDK config map holds every SDKConfigKey, read from the string resources
        RiverSDKApplicationProxy.application = RuntimeEnvironment.getApplication();
        // The map starts empty, so every value checked below must have been filled by
        // initSDKConfig.
        DataMap config = new DataMap();
        SDKParamsIniter.initSDKConfig(config);
        // Every static String field of SDKConfigKey is treated as a config key, so a key added
        // there is checked here without editing the test.
        for (Field field : SDKConfigKey.class.getDeclaredFields()) {
            // Instance fields and non-String constants are skipped, so only key names are read.
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                continue;
            }
            // field.get(null) works because only static fields reach this line.
            String key = (String) field.get(null);
            // A declared key constant must not itself be null.
            assertNotNull(key);
            // Each key must map to something other than an empty string; the key is named in the
            // failure message.
            assertNotEquals("config " + key, "", config.getStringData(key));
        }
        // PTCODE is also among the string names checked above; here its value itself must be
        // "global".
        assertEquals("global", config.getStringData(SDKConfigKey.PTCODE));
    }
}
