package com.ralravel.zalo.zalosdk.model;

import org.json.JSONObject;

/** A page field that the config describes but no view of its own shows. */
public class ZHiddenView {
    private final JSONObject data;

    public ZHiddenView(JSONObject data) {
        this.data = data;
    }

    public int getId() {
        return data.optInt("id");
    }

    public String getType() {
        return data.optString("type");
    }

    public int getMaxLength() {
        return data.optInt("maxLength");
    }
}
