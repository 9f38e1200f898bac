package com.galtenor.kxqp.util;

/**
 * Server addresses, preference keys and the request key. Every URL is built on {@link #SERVER},
 * which the {@code weif.server} setting (a system property) points at; without it the app's
 * backend is looked for on this machine.
 */
public class CommonData {
    /**
     * Read once when the class loads; setting the property later changes neither SERVER nor the
     * URLs below.
     */
    public static final String SERVER = System.getProperty("weif.server", "http://127.0.0.1:18080");

    /**
     * The paths are appended as they are, so a SERVER ending in a slash gives a double slash in
     * every URL.
     */
    public static final String URL_MIGRATE_ACCOUNT = SERVER + "/user/migrate";
    public static final String URL_TYPE_DESCRIPTION = SERVER + "/h5/install_type.html";
    public static final String URL_SIGN_CHECK = SERVER + "/app/sign";
    public static final String CYCLE_RENEW_MANAGER_URL = SERVER + "/pay/renew/info";
    public static final String CYCLE_RENEW_CANCEL_URL = SERVER + "/pay/renew/cancel";
    public static final String GETBACKPWD_URL = SERVER + "/user/password/reset";
    public static final String SMS_CODE_URL = SERVER + "/user/sms_code";
    public static final String MY_TICKET_URL = SERVER + "/user/tickets";
    public static final String MESSAGE_LIST_URL = SERVER + "/user/messages";
    public static final String CUSTOMER_SERVICE_URL = SERVER + "/user/customer_service";
    public static final String VIP_RIGHTS_DIALOG_URL = SERVER + "/vip/rights_dialog";
    public static final String CONFIG_VIP_TRIAL_URL = SERVER + "/vip/trial_config";
    public static final String FREE_TRIAL_URL = SERVER + "/vip/free_trial";
    public static final String UPDATE_URL = SERVER + "/app/update";
    public static final String APP_SERVICE_PROTOCOL_18_URL = SERVER + "/h5/agreement.html";
    public static final String PRIVACY_18_URL = SERVER + "/h5/privacy.html";
    public static final String PRIVACY_SUMMARY_MAJIA_URL = SERVER + "/h5/privacy_summary.html";
    public static final String NOTIFICATION_COURSE_URL = SERVER + "/h5/notification_course.html";
    public static final String FEEDBACK_URL = SERVER + "/feedback";
    /** The apps the server ranks highest, which the home suggests for cloning. */
    public static final String RANK_LIST_URL = SERVER + "/app/rank";

    /**
     * These are preference keys, not URLs; renaming one loses what was stored under the old key.
     */
    public static final String USER_STATUS = "user_status";
    public static final String USER_SEX = "user_sex";
    public static final String USER_NICKNAME = "user_nickname";
    public static final String USER_PHONENUMBER = "user_phonenumber";

    /** Key of the AES encoding that request and reply bodies go through. */
    public static final String AESKey = "weif0123456789ab";
}
