/*
 * Holds shared constants: file name parts, store product IDs, analytics event names and keys,
 * in-app event names, preference keys, and integer codes for audio formats, recording states and
 * timing. Every member is static, and the private constructor leaves INSTANCE as the only object
 * of the class.
 */
package evnotec.suno.udio.ai.utils;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class AppConstants {

    /**
     * INSTANCE carries no state, because every constant is a static field reached through the
     * class.
     */
    @NotNull
    public static final AppConstants INSTANCE = new AppConstants();

    /**
     * The prefix and the two extensions are pieces of file names, as in a name of the form
     * Recording plus a part plus .wav.
     */
    @NotNull
    public static final String RECORDING_FILE_PREFIX = "Recording";
    @NotNull
    public static final String WAV_EXTENSION = ".wav";
    @NotNull
    public static final String MP3_EXTENSION = ".mp3";

    /**
     * The credit pack IDs use dots, and the pro IDs below use underscores, while the subscription
     * IDs use dots. No two of these values are the same, so a product string maps back to one
     * constant.
     */
    @NotNull
    public static final String CREDITS_40_PRODUCT_ID = "evnotec.40credits";
    @NotNull
    public static final String CREDITS_200_PRODUCT_ID = "evnotec.200credits";
    @NotNull
    public static final String CREDITS_300_PRODUCT_ID = "evnotec.300credits";
    @NotNull
    public static final String CREDITS_1000_PRODUCT_ID = "evnotec.1000credits";
    @NotNull
    public static final String CREDITS_18000_PRODUCT_ID = "evnotec.18000credits";
    @NotNull
    public static final String PRO_7DAYS_ID = "evnotec_pro_7days";
    @NotNull
    public static final String PRO_30DAYS_ID = "evnotec_pro_30days";
    @NotNull
    public static final String PRO_365DAYS_ID = "evnotec_pro_365days";
    @NotNull
    public static final String PRO_7DAYS_SUBSCRIBE_ID = "evnotec.pro.7days.subscribe";
    @NotNull
    public static final String PRO_30DAYS_SUBSCRIBE_ID = "evnotec.pro.30days.subscribe";
    @NotNull
    public static final String PRO_365DAYS_SUBSCRIBE_ID = "evnotec.pro.365days.subscribe";

    /**
     * Analytics event names are lowercase snake_case, while the parameter keys that follow are
     * camelCase.
     */
    @NotNull
    public static final String PAGE_VIEW_EVENT = "page_view";
    @NotNull
    public static final String BUTTON_CLICK_EVENT = "button_click";
    @NotNull
    public static final String PERMISSION_REQUEST_EVENT = "permission_request";
    @NotNull
    public static final String PERMISSION_GRANTED_EVENT = "permission_granted";
    @NotNull
    public static final String PERMISSION_DENIED_EVENT = "permission_denied";
    @NotNull
    public static final String POPUP_VIEW_EVENT = "popup_view";
    @NotNull
    public static final String PRIVACY_AGREE_EVENT = "privacy_agree";
    @NotNull
    public static final String PRIVACY_DECLINE_EVENT = "privacy_decline";
    @NotNull
    public static final String CREATE_ORDER_EVENT = "create_order";
    @NotNull
    public static final String PAY_ORDER_EVENT = "pay_order";
    @NotNull
    public static final String CONSUMPTION_ORDER_EVENT = "consumption_order";
    @NotNull
    public static final String PAGE_NAME_KEY = "pageName";
    @NotNull
    public static final String BUTTON_NAME_KEY = "buttonName";
    @NotNull
    public static final String PRODUCT_ID_KEY = "productId";
    @NotNull
    public static final String PRODUCT_TYPE_KEY = "productType";
    @NotNull
    public static final String PERMISSION_NAME_KEY = "permissionName";
    @NotNull
    public static final String POPUP_NAME_KEY = "popupName";
    /**
     * RESULT_PARAM and RESULT_STATUS both hold "result", so the two cannot be told apart by value.
     */
    @NotNull
    public static final String RESULT_PARAM = "result";

    @NotNull
    public static final String IS_FIRST_LAUNCH_KEY = "is_first_launch";
    @NotNull
    public static final String PRIVACY_POLICY_URL = "https://www.app.example/privacy_policy.html";
    @NotNull
    public static final String TERMS_OF_USE_URL = "https://www.app.example/terms_of_use.html";
    @NotNull
    public static final String GOOGLE_PLAY_SUPPORT_URL = "https://support.google.com/googleplay/answer/7018481";
    @NotNull
    public static final String CUSTOM_VOICE_KEY = "customVoice";

    /**
     * Each in-app event value is its constant name in lowercase, and the same holds for
     * KEY_ENGINE_INFOS and KEY_ALREADY_ENTER. Renaming a value breaks any listener that compares
     * against the old string.
     */
    @NotNull
    public static final String EVENT_DISMISS_SIGN_UP = "event_dismiss_sign_up";
    @NotNull
    public static final String EVENT_LOGIN = "event_login";
    @NotNull
    public static final String EVENT_LOGGED_OUT = "event_logged_out";
    @NotNull
    public static final String EVENT_TOKEN_INVALID = "event_token_invalid";
    @NotNull
    public static final String EVENT_PURCHASED_LIFETIME_MEMBERSHIP = "event_purchased_lifetime_membership";
    @NotNull
    public static final String EVENT_CREATE_MUSIC_SUCCEED = "event_create_music_succeed";
    @NotNull
    public static final String EVENT_REFRESH_HISTORY = "event_refresh_history";
    @NotNull
    public static final String EVENT_DISMISS_FLOAT_VIEW = "event_dismiss_float_view";
    @NotNull
    public static final String EVENT_ENGINE_INFOS = "event_engine_infos";
    @NotNull
    public static final String EVENT_IMPORT_DRAFT = "event_import_draft";
    @NotNull
    public static final String EVENT_GET_USER_INFO_RESULT = "event_get_user_info_result";
    @NotNull
    public static final String EVENT_REFRESH_USER = "event_refresh_user";
    @NotNull
    public static final String EVENT_REFRESH_COMMON_CONFIG = "event_refresh_common_config";
    @NotNull
    public static final String EVENT_CREATE_COVER_MUSIC_SUCCEED = "event_create_cover_music_succeed";
    @NotNull
    public static final String EVENT_REFRESH_COVER_HISTORY = "event_refresh_cover_history";
    @NotNull
    public static final String EVENT_MUSIC_DELETE_SUCCEED = "event_music_delete_succeed";

    /**
     * FORMAT_WAV and FORMAT_MP3 line up with WAV_EXTENSION and MP3_EXTENSION. They share 0 and 1
     * with other groups here, so an int alone does not show which group it belongs to.
     */
    public static final int FORMAT_WAV = 0;
    public static final int FORMAT_MP3 = 1;

    public static final int ERROR_CODE_INVALID = -35100;

    /**
     * Each value equals its constant name in lowercase without the _VALUE suffix.
     */
    @NotNull
    public static final String SUCCESS_VALUE = "success";
    @NotNull
    public static final String FAILED_VALUE = "failed";
    @NotNull
    public static final String VOCAL_VALUE = "vocal";
    @NotNull
    public static final String PROOF_VALUE = "proof";
    @NotNull
    public static final String CREDITS_VALUE = "credits";
    @NotNull
    public static final String OTHER_VALUE = "other";
    @NotNull
    public static final String PRO_VALUE = "pro";

    @NotNull
    public static final String RESULT_STATUS = "result";
    @NotNull
    public static final String KEY_ENGINE_INFOS = "key_engine_infos";
    @NotNull
    public static final String KEY_ALREADY_ENTER = "key_already_enter";
    @NotNull
    public static final String TIMER_TIME_KEY = "timer_time";

    @NotNull
    public static final String EVENT_SEPARATE_SUCCEED = "event_separate_succeed";
    @NotNull
    public static final String EVENT_REFRESH_PLAYING_ITEM = "event_refresh_playing_item";
    @NotNull
    public static final String EVENT_PROOFS_GENERATED = "event_proofs_generated";
    @NotNull
    public static final String EVENT_UNLOCK_PROOFS = "event_unlock_proofs";
    @NotNull
    public static final String EVENT_REFRESH_COVER_TEMPLATE = "event_refresh_cover_template";

    @NotNull
    public static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    // 公共常量
    public static final int STATE_IDLE = 0;       // 空闲状态
    public static final int STATE_RECORDING = 1;   // 录音中
    public static final int STATE_PAUSED = 2;      // 暂停

    /**
     * TIMEOUT_SECONDS is twice POLL_INTERVAL_SECONDS. MAX_RETRIES times RETRY_INTERVAL_SECONDS is
     * 2 × 30 = 60, which is one poll interval.
     */
    public static final int POLL_INTERVAL_SECONDS = 60;
    public static final int TIMEOUT_SECONDS = 120;
    public static final int RETRY_INTERVAL_SECONDS = 30;
    public static final int MAX_RETRIES = 2;
    /**
     * MODE_NONE, MODE_ZERO, TYPE_DEFAULT, FORMAT_WAV and STATE_IDLE all equal 0, so comparisons
     * must use the constant of the intended group.
     */
    public static final int MODE_NONE = 0;

    public static final int MODE_ZERO = 0;

    public static final int SCALE_ONE = 1;

    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_ALT = 1;
    public static final int TYPE_THIRD = 2;


    /**
     * Private so no second instance can be made from outside the class.
     */
    private AppConstants() {
    }
}
