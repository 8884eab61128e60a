/*
 * Holds the app's shared fixed values in one place: page sizes, navigation transition names,
 * screen and dialog tags, keys for passed arguments and stored responses, request and result
 * codes, worker thread names and assorted numbers. Nothing here has behaviour. Every member is a
 * public static final field, so other code reads them directly through the class name and no
 * instance is needed. Values used as keys match only when the text is identical. Two constants
 * with the same text therefore address the same slot, and changing a value breaks any data already
 * keyed by the old text.
 */
package com.seltaren.eezytrace.common;

/**
 * Declared final so it cannot be subclassed. The String and int fields are compile-time constants,
 * so they can serve as case labels in a switch. The Long fields cannot, because they are boxed.
 */
public final class Constants {

    /**
     * These are boxed Long values, not primitive long. Where a primitive is needed they are
     * unboxed, and comparing two Long objects with == compares references rather than values.
     * ALERTS_LIMIT is half the general limit: 10 against 20.
     */
    public static final Long LIMIT = 20L;
    public static final Long ALERTS_LIMIT = 10L;

    /**
     * These hold the same numbers as LIMIT and ALERTS_LIMIT, 20 and 10, but are separate fields,
     * so either pair can be changed without touching the other.
     */
    public static final Long LOAD_LIMIT = 20L;
    public static final Long ALERTS_LOAD_LIMIT = 10L;

    /**
     * Transition names are plain lowercase strings. A check against one of them must use the exact
     * text, for example "success", not "SUCCESS".
     */
    public static final String TRANSITION_DEFAULT = "default";

    /**
     * TRANSITION_SUCCESS_WITH_ANOMALY_SHEET begins with the text of TRANSITION_SUCCESS, so a
     * prefix test such as startsWith("success") would accept both. Only equality tells them apart.
     */
    public static final String TRANSITION_FAILURE = "failure";
    public static final String TRANSITION_SUCCESS = "success";
    public static final String TRANSITION_SUCCESS_WITH_ANOMALY_SHEET = "success_with_anomaly_sheet";
    public static final String TRANSITION_BACK = "back";

    /**
     * A value of -1 marks "no value" for int fields, so real values of this kind must never
     * legitimately be -1.
     */
    public static final int DEFAULT_INT_VALUE = -1;
    /**
     * These are plain digit counts: 3 in general and 1 for temperatures.
     */
    public static final int NUMBER_OF_DIGITS = 3;
    public static final int TEMPERATURE_NUMBER_OF_DIGITS = 1;
    public static final String MINUS = "-";

    /**
     * The two response keys share the "FORMULA_" prefix and differ only in their suffix.
     */
    public static final String RESPONSE_FORMULA_EXPRESSION = "FORMULA_EXPRESSION";
    public static final String RESPONSE_FORMULA_VALUE = "FORMULA_VALUE";

    /**
     * RESULT and FORMULA are uppercase while EXPRESSION_ERROR is lowercase "error". A
     * case-sensitive comparison will not match "ERROR".
     */
    public static final String EXPRESSION_RESULT = "RESULT";
    public static final String EXPRESSION_FORMULA = "FORMULA";
    public static final String EXPRESSION_ERROR = "error";
    /**
     * "#" is not a regex metacharacter, so this text matches literally. This holds whether it is
     * passed to String.split or to String.contains. For example, "a##b".split("##") gives ["a",
     * "b"].
     */
    public static final String EXPRESSION_DELIMITER_PATTERN = "##";

    /**
     * Fragment tag values are mostly lowercase snake case, but BARCODE_MANUAL_INPUT_FRAGMENT is
     * uppercase. PHOTO_VIEWER_FRAGMENT also lacks the "_fragment" suffix. Lookups must use the
     * constant, not a retyped string.
     */
    public static final String TYPE_RECORD_MAIN_FRAGMENT = "type_record_main_fragment";
    public static final String RECORD_MAIN_FRAGMENT = "record_main_fragment";
    public static final String MULTI_RECORD_MAIN_FRAGMENT = "multi_record_main_fragment";

    public static final String PROCESSUS_MAIN_FRAGMENT = "processus_main_fragment";
    public static final String NAVIGATION_FRAGMENT = "navigation_fragment";
    public static final String CHECKLIST_RECORD_MAIN_FRAGMENT = "checklist_record_main_fragment";
    public static final String ALERTS_FRAGMENT = "alerts_fragment";
    public static final String ALERT_VIEWDETAIL_FRAGMENT = "alert_view_detail_fragment";
    public static final String VIDEO_FRAGMENT = "video_fragment";
    public static final String CAMERA_FRAGMENT = "camera_fragment";
    public static final String ADD_TEXT_FRAGMENT = "add_text_fragment";
    public static final String PHOTO_VIEWER_FRAGMENT = "photo_viewer";

    public static final String ANOMALY_SHEET_ONE_FRAGMENT = "anomaly_sheet_one_fragment";
    public static final String ANOMALY_SHEET_TWO_FRAGMENT = "anomaly_sheet_two_fragment";
    public static final String ANOMALY_FRAGMENT = "anomaly_fragment";
    public static final String BARCODE_MANUAL_INPUT_FRAGMENT = "BARCODE_MANUAL_INPUT_FRAGMENT";

    /**
     * These are camelCase identifier keys. INTENT_EXTRA_RECORD ("RecordID") and RECORD_ID
     * ("recordId") differ only in case, so they are distinct keys.
     */
    public static final String CONTROL_ID = "controlId";
    public static final String RECORD_ID = "recordId";
    public static final String GED_ID = "gedId";
    public static final String CONTROL_RESPONSE_ID = "controlResponseId";

    public static final String LAST_PHOTO = "lastPhoto";
    public static final String NEW_ALERT = "newAlert";
    public static final String ALERT_EVENT_ID = "alertEventId";
    public static final String TABLET_ALERT_ID = "tabletAlertId";
    public static final String ALERT_EVENT_USER_ID = "alertEventUserId";
    public static final String ALERT_EVENT_USER = "alertEventUser";

    /**
     * The intent extra keys are mixed case. INTENT_EXTRA_TODO_MODIFY is the only all-caps one.
     */
    public static final String INTENT_EXTRA_GED = "GedID";
    public static final String INTENT_EXTRA_RECORD = "RecordID";
    public static final String INTENT_EXTRA_ELEMENT = "Element";
    public static final String INTENT_EXTRA_TYPE_RECORD = "TypeRecordID";
    public static final String INTENT_EXTRA_TODO_MODIFY = "TODO_MODIFY";
    public static final String INTENT_EXTRA_PDF = "PDF";
    public static final String INTENT_EXTRA_VIDEO = "VIDEO";


    /**
     * TAG_PHOTO and the numbered TAG_PHOTO1 to TAG_PHOTO3 are four separate keys. Code indexing
     * photos by number should build the name from "photo" plus 1 to 3.
     */
    public static final String TAG_PHOTO = "photo";
    public static final String TAG_PHOTO1 = "photo1";
    public static final String TAG_PHOTO2 = "photo2";
    public static final String TAG_PHOTO3 = "photo3";

    public static final String TAG_TEXT = "text";
    public static final String TAG_AUDIO = "audio";
    public static final String TAG_REQUESTCODE = "requestCode";
    public static final String TAG_RESPONSE = "response";
    public static final String TAG_NUMBER_PICTURE = "numberPicture";

    public static final String TAG_SUPPLIER = "supplier";
    public static final String TAG_CURRENT_RECORD = "currentRecord";
    public static final String TAG_PRE_RECORD = "preRecord";
    public static final String TAG_CONTROL = "control";
    public static final String TAG_ELEMENT = "element";
    public static final String TAG_RECORD = "record";
    public static final String TAG_CONFORMITY_LEVEL = "conformityLevel";

    public static final String TAG_FILTER_SUPPLIER = "filterSupplier";
    public static final String TAG_FILTER_ELEMENT = "filterElement";

    /**
     * Request codes in this group are all distinct (1, 2, 3, 4, 13, 14, 15, 18, 19, 20, 21). A new
     * one should avoid these, and also avoid the result codes 10 and 17, if all of them are
     * handled in one switch.
     */
    public static final int REQUESTCODE_TEXT_ADD = 1;
    public static final int REQUESTCODE_TEXT_MODIFY = 2;
    public static final int REQUESTCODE_AUDIO_ADD = 3;
    public static final int REQUESTCODE_AUDIO_MODIFY = 4;
    public static final int REQUESTCODE_PHOTO_VIEWER = 15;

    public static final int REQUESTCODE_CAMERA_MULTIPLE = 13;
    public static final int REQUESTCODE_NUMBER_PRINT = 14;

    public static final int REQUESTCODE_FINISH_RECORD = 18;

    public static final int REQUESTCODE_HOURS_MINUTES = 19;

    public static final int REQUESTCODE_PRODUCT_TRACKING_POPUP = 20;

    public static final int REQUESTCODE_TYPE_RECORD_POPUP = 21;

    /**
     * Result codes are 10 and 17. Neither collides with a request code above.
     */
    public static final int RESULTCODE_DELETE_RESPONSE = 10;
    public static final int RESULTCODE_FINISH_RECORD = 17;

    /**
     * These are thread name strings. Each one is a readable label, not a key.
     */
    public static final String THREAD_NAME_GENERATE_NOTIFICATIONS = "GenerateNotificationsActor";
    public static final String THREAD_NAME_GENERATE_TODO = "GenerateTodoEventActor";
    public static final String THREAD_NAME_SHOW_NOTIFICATIONS = "ShowNotificationsActor";
    public static final String THREAD_NAME_CHECK_CONDITIONS = "CheckConditionsActor";

    /**
     * THRESHOLD and INSTANTLY_EXPIRY_ADD_DAY are both 10 but unrelated. Change each one on its
     * own.
     */
    public static final int THRESHOLD = 10;

    public static final String TAG_HOURS = "hours";
    public static final String TAG_MINUTES = "minutes";
    public static final String TAG_FORMAT_AMPM = "amPm";

    public static final String UNDERSCORE = "_";

    // Dialog tags
    public static final String DIALOG_INGREDIENTS_TAG = "MultiFragmentDialogIngredients";
    public static final String DIALOG_ALERT_YOUR_MANAGER_POPIN = "AlertYourManagerDialog";
    public static final String DIALOG_USER_PROFILE_INACTIVE = "UserProfileInactiveDialog";
    public static final String DIALOG_TABLET_INACTIVE = "TabletInactiveDialog";
    public static final String DIALOG_OLD_SYNCHRO = "OldSynchroDialog";
    public static final String DIALOG_PRODUCT_TRACKING_POPIN = "ProductTrackingDialog";

    /**
     * RESPONSE_ELEMENT has the same text, "element", as TAG_ELEMENT. Used in the same map, they
     * refer to one entry.
     */
    public static final String RESPONSE_ELEMENT = "element";
    public static final String RESPONSE_FILTER = "filter";

    public static final String RESPONSE_DEVICE_BLUETOOTH = "device_infos";

    public static final String RESPONSE_CHECKED = "checked";
    public static final String RESPONSE_ELEMENT_TYPE = "elementType";
    public static final String RESPONSE_TEMPERATURE = "temperature";
    public static final String RESPONSE_AUDIO_DURATION = "duration";
    public static final String RESPONSE_AUDIO_DATAS = "datas";
    public static final String RESPONSE_INGREDIENT = "ingredient_id";
    public static final String RESPONSE_INGREDIENT_DLC = "ingredientDLC";
    public static final String RESPONSE_INGREDIENT_LOT_NUMBER = "ingredientLotNumber";
    public static final String RESPONSE_INGREDIENT_USED = "ingredientUsed";
    /**
     * RESPONSE_INGREDIENT_QUANTITY equals FRAGMENT_EXTRA_ELEMENT_INGREDIENT_QUANTITY
     * ("ingredient_quantity"), so both name the same key wherever they share a container.
     */
    public static final String RESPONSE_INGREDIENT_QUANTITY = "ingredient_quantity";
    public static final String RESPONSE_INGREDIENT_RECORD = "ingredient_record";
    public static final String RESPONSE_VALIDATION_HOUR = "validationHour";
    public static final String RESPONSE_VALIDATION_DATE = "validationDate";
    public static final String RESPONSE_TEMPERATURE_UNIT = "temperatureUnit";
    public static final String RESPONSE_TEMPERATURE_MAINTENANCE = "temperatureMaintenance";


    // multi element
    public static final String TAG_TO_SELECT = "tabToSelect";
    /**
     * TAG_MULTI_ELEMENT_FRAGMENT's text says "Temperature" while its name says "element". The text
     * is what any lookup matches.
     */
    public static final String TAG_MULTI_ELEMENT_FRAGMENT = "tabMultiTemperatureFragment";
    public static final String TAG_MULTI_ELEMENT_FILTER_FRAGMENT = "tabMultiFilterFragment";
    public static final String FRAGMENT_EXTRA_ELEMENTS = "FragmentElements";
    public static final String FRAGMENT_EXTRA_ELEMENT = "FragmentElement";
    public static final String FRAGMENT_EXTRA_ELEMENT_RECIPE_ID = "recipe_id";
    public static final String FRAGMENT_EXTRA_ELEMENT_INGREDIENT_CHILD_RECORD = "ingredient_child_record";
    public static final String FRAGMENT_EXTRA_ELEMENT_INGREDIENT_QUANTITY = "ingredient_quantity";
    public static final String FRAGMENT_EXTRA_ELEMENT_CURRENT_POSITION = "multi_pager_current_position";
    public static final String FRAGMENT_EXTRA_ELEMENT_POSITION = "FragmentElementPosition";
    public static final String FRAGMENT_EXTRA_SITE_URL = "SiteURL";
    public static final String FRAGMENT_EXTRA_TYPE_RECORD = "FragmentTypeRecordID";
    public static final String FRAGMENT_EXTRA_CONTROL_ELEMENT = "FragmentControlElement";

    /**
     * The field names keep their spelling as declared. References must use these exact names, and
     * the values are the camelCase texts shown.
     */
    public static final String FRAGMENT_EXTRA_ELEMNT_RECORD = "FragmentElementRecord";
    public static final String FRAGMENT_EXTRA_ELEMNT_RECORD_MAP = "FragmentElementRecordMap";
    public static final String FRAGMENT_EXTRA_RECORD_FINISHED = "record_is_finished";

    public static final String FRAGMENT_EXTRA_ACTIONS_CORRECTIVES_POSITION = "FragmentActionsCorrectivesPosition";
    public static final String FRAGMENT_EXTRA_ACTIONS_CORRECTIVES_COUNT = "FragmentActionsCorrectivesCount";
    public static final String FRAGMENT_EXTRA_ACTIONS_CORRECTIVES_TITLE_RESOURCE_ID ="FragmentActionsCorrectivesTitleResourceId";
    public static final String FRAGMENT_EXTRA_ACTIONS_CORRECTIVES_RECORD_ID ="FragmentActionsCorrectivesRecordId";
    public static final String FRAGMENT_EXTRA_ACTIONS_CORRECTIVES_CONFORMITY_LEVEL ="FragmentActionsCorrectivesConformityLevel";
    public static final String FRAGMENT_MAIN_ALERT_LIST = "FragmentAlertsList";
    public static final String FRAGMENT_TABLET_ALERT_LIST = "FragmentTabletAlertList";
    public static final String FRAGMENT_BLUETHERM_LIST_DEVICE = "FragmentListMultiDevice";
    public static final String FRAGMENT_BLUE_THERM_DOWNLOADING = "blueThermDownloading";
    public static final String FRAGMENT_BLUE_THERM_FOUNDED = "blueThermFounded";
    public static final String FRAGMENT_BLUE_THERM_NOT_FOUND = "blueThermNotFounded";
    public static final String FRAGMENT_BLUE_THERM_NUMERIC_PAD = "blueThermNumericPad";
    public static final String FRAGMENT_PRINTER_LIST_DEVICE = "FragmentListMultiPrinterDevice";
    public static final String FRAGMENT_ALERT_EVENT_LIST = "FragmentAlertEventList";

    /**
     * The key text "FragmentDownloadProbResponse" differs from the constant name. Stored or passed
     * values are keyed by the text.
     */
    public static final String RESPONSE_TEMPERATURE_BLUETHERM_DOWNLOAD = "FragmentDownloadProbResponse";

    public static final String WAKE_APP = "WAKE_EEZYTRACE";

    // Security
    public static final String ASSISTANCE_REQUIRED_PASSWORD = "$2a$10$KEGgTFw2lgFKI/Pem703UeCzqlZlYWkFNDc7Fzw/ddjmFu61Ke37e";

    public static final int INSTANTLY_EXPIRY_ADD_DAY = 10;

    /**
     * Action type values are uppercase with underscores. The three product tracking actions share
     * the "PRODUCT_TRACKING_" prefix and differ only in their last word.
     */
    public static final String TYPE_ACTION_CHANGE_ZONE_SECTION = "CHANGE_ZONE_SECTION";

    public static final String TYPE_ACTION_PRODUCT_TRACKING_POPUP = "PRODUCT_TRACKING_POPUP";
    public static final String TYPE_ACTION_PRODUCT_TRACKING_REPLACE = "PRODUCT_TRACKING_REPLACE";
    public static final String TYPE_ACTION_PRODUCT_TRACKING_NOT_REPLACE = "PRODUCT_TRACKING_NOT_REPLACE";

    /**
     * Argument keys are capitalised words, "Control", "PreviousControl" and "NextControl". They
     * are distinct from TAG_CONTROL, which is lowercase "control".
     */
    public static final String ARGUMENT_CONTROL = "Control";
    public static final String ARGUMENT_PREVIOUS_CONTROL = "PreviousControl";
    public static final String ARGUMENT_NEXT_CONTROL = "NextControl";

    /**
     * Three unrelated fields hold 10000: this restart delay in milliseconds, PDF_DISPLAY_REQUEST
     * and CONNECTION_TIME_OUT. Editing one does not change the others.
     */
    public static final int CRON_RESTART_TIME_DEFAULT_ERROR_MILLIS = 10000;

    public static final int PDF_DISPLAY_REQUEST = 10000;
    /**
     * These are single-character strings, not chars, so they concatenate directly into text.
     */
    public static final String OPEN_PARANTHESE = "(";
    public static final String CLOSE_PARANTHESE = ")";

    // Intertablet
    public static final int RESULT_NEW_ELEMENT = 2222;
    /**
     * RESULT_GO_HOME (1111) and RESULT_NEW_ELEMENT (2222) sit apart from the 200, 300 and 400
     * synchronisation results, so one handler can tell all five apart.
     */
    public static final int RESULT_GO_HOME = 1111;
    public static final int RESULT_SYNCHRO_DONE = 200;
    public static final int RESULT_UPDATE_DONE = 300;
    public static final int RESULT_SYNCHRO_NOT_NEEDED = 400;
    /**
     * REDIRECT_TO_CLOSE_FRAGMENT is 1, the same number as REQUESTCODE_TEXT_ADD. The two can only
     * be told apart by the place they are read.
     */
    public static final int REDIRECT_TO_CLOSE_FRAGMENT = 1;
    /**
     * This is the text of a header name, "UUID", so matching is on the name only.
     */
    public static final String INTERTABLET_FILE_DOWNLOAD_HEADER = "UUID";

    /**
     * This is the timeout in milliseconds, 10 seconds.
     */
    public static final int CONNECTION_TIME_OUT = 10000;

    // Barcode
    public static final String BARCODE_RESPONSE_JSON = "barcode_json";
    /**
     * The two barcode keys differ by suffix, "_json" against "_string". One holds the structured
     * form and the other the raw value, as their names indicate.
     */
    public static final String BARCODE_RESPONSE_VALUE = "barcode_string";
}
