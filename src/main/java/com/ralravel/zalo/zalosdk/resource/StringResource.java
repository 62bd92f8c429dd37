package com.ralravel.zalo.zalosdk.resource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The strings and the supported banks read from the payment pages' config.xml. */
public class StringResource {
    public static HashMap<String, String> mapStringResource = new HashMap<String, String>();
    public static ArrayList<JSONObject> bankSupport = new ArrayList<JSONObject>();
}
