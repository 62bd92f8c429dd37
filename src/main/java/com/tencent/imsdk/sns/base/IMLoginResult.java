/*
 * Parses a login answer with opt getters, so a missing key yields 0 for numbers and null for text.
 * Only text that is not a JSON object throws. For example, {"retCode":0,"openId":"a1"} gives
 * retCode 0, openId a1, gameId 0 and guid null. toJSONString writes the same keys back, and
 * toString returns that text.
 */
package com.tencent.imsdk.sns.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A channel's login result, as the sign-in server answers it in JSON.
 */
public class IMLoginResult {
    public int retCode;
    public String retMsg;
    public int gameId;
    public String channel;
    public int channelId;
    public String openId;
    public String guid;
    public String guidToken;
    public long guidTokenExpire;
    public String guidUserNick;
    public String guidUserBirthday;
    public String guidUserSex;
    public String guidUserPortrait;
    public String channelUserId;
    public String channelToken;
    public long channelTokenExpire;
    public ArrayList<String> channelPermissions;

    public IMLoginResult() {
    }

    /**
     * Throws JSONException when the text is not a JSON object, which the guest login turns into a
     * SERVER error.
     */
    public IMLoginResult(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public IMLoginResult(JSONObject json) {
        retCode = json.optInt("retCode");
        retMsg = json.optString("retMsg", null);
        gameId = json.optInt("gameId");
        channel = json.optString("channel", null);
        channelId = json.optInt("channelId");
        openId = json.optString("openId", null);
        guid = json.optString("guid", null);
        guidToken = json.optString("guidToken", null);
        guidTokenExpire = json.optLong("guidTokenExpire");
        guidUserNick = json.optString("guidUserNick", null);
        guidUserBirthday = json.optString("guidUserBirthday", null);
        guidUserSex = json.optString("guidUserSex", null);
        guidUserPortrait = json.optString("guidUserPortrait", null);
        channelUserId = json.optString("channelUserId", null);
        channelToken = json.optString("channelToken", null);
        channelTokenExpire = json.optLong("channelTokenExpire");
        // Left null when the key is missing or is not an array; an empty array gives an empty
        // list.
        JSONArray permissions = json.optJSONArray("channelPermissions");
        if (permissions != null) {
            channelPermissions = new ArrayList<String>();
            for (int i = 0; i < permissions.length(); i++) {
                // Elements that are not strings are stored as their text.
                channelPermissions.add(permissions.optString(i));
            }
        }
    }

    public String toJSONString() {
        try {
            // JSONObject.put with a null value drops the key, so null fields are left out and read
            // back as null.
            return new JSONObject().put("retCode", retCode).put("retMsg", retMsg).put("gameId", gameId)
                    .put("channel", channel).put("channelId", channelId).put("openId", openId)
                    .put("guid", guid).put("guidToken", guidToken).put("guidTokenExpire", guidTokenExpire)
                    .put("guidUserNick", guidUserNick).put("guidUserBirthday", guidUserBirthday)
                    .put("guidUserSex", guidUserSex).put("guidUserPortrait", guidUserPortrait)
                    .put("channelUserId", channelUserId).put("channelToken", channelToken)
                    .put("channelTokenExpire", channelTokenExpire)
                    .put("channelPermissions", channelPermissions == null ? null : new JSONArray(channelPermissions))
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @Override
    public String toString() {
        // Returns the same text as toJSONString, so string concatenation and logging show the
        // JSON.
        return toJSONString();
    }
}
