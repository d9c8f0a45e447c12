/*
 * Maps 22 string resource names to Android resource ids, 2131886359 to 2131886380, in name order.
 * Each value identifies a piece of text but is not the text itself. Calling getString, or
 * TextView.setText with the int id, resolves it, whereas concatenating the constant into a string
 * would insert its digits instead.
 */
package spider.solitaire.card.games.free.klondike.patience;

public final class R$string {
    public static final int mbridge_cm_feedback_btn_text = 2131886359;
    public static final int mbridge_cm_feedback_dialog_close_close = 2131886360;
    public static final int mbridge_cm_feedback_dialog_close_submit = 2131886361;
    /**
     * The content_ entries run from 2131886362 to 2131886367 in alphabetical order, with fraud
     * first and sound_problems last.
     */
    public static final int mbridge_cm_feedback_dialog_content_fraud = 2131886362;
    public static final int mbridge_cm_feedback_dialog_content_misleading = 2131886363;
    public static final int mbridge_cm_feedback_dialog_content_not_play = 2131886364;
    public static final int mbridge_cm_feedback_dialog_content_other = 2131886365;
    public static final int mbridge_cm_feedback_dialog_content_por_violence = 2131886366;
    public static final int mbridge_cm_feedback_dialog_content_sound_problems = 2131886367;
    public static final int mbridge_cm_feedback_dialog_privacy_des = 2131886368;
    public static final int mbridge_cm_feedback_dialog_submit_notice = 2131886369;
    public static final int mbridge_cm_feedback_dialog_title = 2131886370;
    public static final int mbridge_reward_appdesc = 2131886371;
    public static final int mbridge_reward_apptitle = 2131886372;
    public static final int mbridge_reward_clickable_cta_btntext = 2131886373;
    public static final int mbridge_reward_endcard_ad = 2131886374;
    public static final int mbridge_reward_endcard_vast_notice = 2131886375;
    public static final int mbridge_reward_heat_count_unit = 2131886376;
    public static final int mbridge_reward_install = 2131886377;
    /**
     * The name time_complete precedes time_left, 2131886378 then 2131886379, because 'c' sorts
     * before 'l'.
     */
    public static final int mbridge_reward_video_view_reward_time_complete = 2131886378;
    public static final int mbridge_reward_video_view_reward_time_left = 2131886379;
    public static final int mbridge_reward_viewed_text_str = 2131886380;
}
