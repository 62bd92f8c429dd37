/*
 * Copies one FAQ entry's fields out of a JSON object.
 */
package com.tencent.imsdk.feedback.beans;

import org.json.JSONObject;

import java.io.Serializable;

/** One FAQ entry of the pullFaq answer. */
public class FAQContentBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String iFaqId;
    public String sCategoryName;
    public String sFaqTitle;
    public String sUrl;

    public FAQContentBean(JSONObject json) {
        iFaqId = json.optString("iFaqId");
        // A missing category gives null, while the other fields fall back to empty text.
        sCategoryName = json.optString("sCategoryName", null);
        sFaqTitle = json.optString("sFaqTitle");
        sUrl = json.optString("sUrl");
    }
}
