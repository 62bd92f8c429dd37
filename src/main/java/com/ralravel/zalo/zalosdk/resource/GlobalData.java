package com.ralravel.zalo.zalosdk.resource;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** The parsed nodes of config.xml, by XPath key, kept between pages. */
public class GlobalData {
    public static ConcurrentHashMap<String, List<?>> cachedXmlViews = new ConcurrentHashMap<String, List<?>>();
    public static ConcurrentHashMap<String, JSONObject> cachedDynamicViews = new ConcurrentHashMap<String, JSONObject>();
}
