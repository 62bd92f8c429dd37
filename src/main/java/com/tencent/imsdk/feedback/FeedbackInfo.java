/*
 * Holds the fields of one feedback and builds a GET URL from them in toString. Every field starts
 * as 0 or empty text, so the URL never contains "null".
 */
package com.tencent.imsdk.feedback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The fields of a legacy feedback; toString() is the request that Feedback sends.
 */
public class FeedbackInfo {
    /**
     * A fixed endpoint. The query string is appended to it in toString.
     */
    private static final String URL = "http://feedback.example/gjhkf/index.php/app/Feedback/add";
    private int gameID = 0;
    private String openID = "";
    private String os = "";
    private String platform = "";
    private String question = "";
    /**
     * Sent as sModel, not as a type parameter.
     */
    private String type = "";
    private String version = "";

    public void setGameID(int gameID) {
        this.gameID = gameID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Each text except question is URL-encoded here. For example, openID "a b" becomes
     * sOpenId=a+b.
     */
    @Override
    public String toString() {
        // The question comes encoded from Feedback; the other texts are encoded here.
        return URL + "?iGameId=" + gameID + "&sOpenId=" + encode(openID) + "&sOs=" + encode(os)
                + "&sPlatform=" + encode(platform) + "&sQuestion=" + question + "&sModel=" + encode(type)
                + "&sVersion=" + encode(version);
    }

    /**
     * UTF-8 is always supported, so the raw fallback is not expected to run.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
