/*
 * Holds string keys, each a path under the shared "/context/" prefix. They name context entries
 * for SDK initialisation, the current and temporary user, emails, mobiles and their count, and
 * reservations with their loading and last-update markers. Further keys cover the current
 * reservation and the unlock scanner's state and progress.
 */
package com.telnodex.mykey.definition;

public class VarDefinition {

    public static final String SDK_INITIALIZE               = "/context/amk_sdk_initialize";
    public static final String EMAILS                       = "/context/amk_emails";
    public static final String MOBILES                      = "/context/amk_mobiles";
    public static final String TMP_USER                     = "/context/amk_user_tmp";
    public static final String MOBILEKEYS_COUNT             = "/context/amk_mobile_key_count";

    public static final String CURRENT_USER                 = "/context/amk_user";
    public static final String CURRENT_MOBILE               = "/context/amk_current_mobile";
    public static final String CURRENT_EMAIL                = "/context/amk_current_email";

    public static final String RESERVATIONS                 = "/context/amk_reservations";
    public static final String RESERVATIONS_LAST_UPDATED    = "/context/amk_last_update";
    public static final String RESERVATIONS_LOADING         = "/context/amk_loading_reservation";

    public static final String CURRENT_RESERVATION          = "/context/amk_reservation_current";


    public static final String UNLOCK_SCANNER_STATE         = "/context/amk_scanner_state";
    public static final String UNLOCK_SCANNER_PROGRESS         = "/context/amk_scanner_progress";




}
