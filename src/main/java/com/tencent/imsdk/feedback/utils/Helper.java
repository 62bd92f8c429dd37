package com.tencent.imsdk.feedback.utils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Helper {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final HashMap<String, String> LANGUAGE_CODES = new HashMap<String, String>();

    static {
        LANGUAGE_CODES.put("English", "en");
        LANGUAGE_CODES.put("German", "de");
        LANGUAGE_CODES.put("French", "fr");
        LANGUAGE_CODES.put("Spanish", "es");
        LANGUAGE_CODES.put("Chinese", "zh");
        LANGUAGE_CODES.put("Japanese", "ja");
        LANGUAGE_CODES.put("Korean", "ko");
        LANGUAGE_CODES.put("Vietnamese", "vi");
        LANGUAGE_CODES.put("Thai", "th");
    }

    /** A language's name to its locale code; a name it does not know is taken as a code. */
    public static String changeLanguage(String language) {
        String code = LANGUAGE_CODES.get(language);
        return code == null ? language : code;
    }

    /** Creates the file and its folders unless it exists. */
    public static File createNewFile(String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        file.createNewFile();
        return file;
    }

    /** The date as "2015-08-01 14:00:00"; null is now. */
    public static String translateDate2String(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date == null ? new Date() : date);
    }

    /** The date of a "2015-08-01 14:00:00" text, or null when it is not one. */
    public static Date getDateFromString(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
