package com.tencent.imsdk.feedback.utils;

import android.os.Environment;

/**
 * Where the feedback module keeps its files: root + package + the parts below. The directory
 * parts start and end with a separator, so the paths that add one more separator name the same
 * files.
 */
public class Constants {
    public static final String FILES_STORE_ROOT_PATH = Environment.getDataDirectory().getPath() + "/data/";
    public static String CURRENT_PACKAGE_NAME = "";
    public static final String FAQ_DETAIL_DIRECTORY = "/faq/";
    public static final String EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY = "/detail/";
    public static final String EACH_LANGUAGE_LASTUPDATE_FILE = "/last_update";
    public static final String EACH_LANGUAGE_FAQ_FILE = "/faq_list";
    public static final String USERS_DIRECTORY = "/users/";
    public static final String CONVERSATION_DETAIL_DIRECTORY = "conversation/";
    public static final String CONVERSATION_STATUS_FILE = "conversation_status";
}
