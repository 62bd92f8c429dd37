/*
 * produce() switches on a numeric node type. Types 1, 2, 6, 7 and 9 build an object, which is
 * appended to abstractViews and returned. Types 8 and 10 instead write into StringResource's
 * static maps and return null without touching the list. Callers clear the list between pages and
 * can append their own views.
 */
package com.ralravel.zalo.zalosdk.model;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.resource.StringResource;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the parsed nodes of config.xml into the page's views (kept in order), its strings and its
 * banks.
 */
public class ViewFactory {
    /**
     * Holds views in creation order, and is only reset by clearAbstractView.
     */
    private final ArrayList<Object> abstractViews = new ArrayList<Object>();

    /**
     * Unknown types also return null, so null does not tell a resource entry from an ignored node.
     */
    public Object produce(Context context, int type, JSONObject json) {
        Object produced;
        switch (type) {
            case 1:
                TextView textView = new TextView(context);
                textView.setText(json.optString("text"));
                textView.setTag(json.opt("tag"));
                produced = textView;
                break;
            case 2:
                EditText editText = new EditText(context);
                // A node without an "id" gets View.NO_ID, so the view cannot be found by id.
                editText.setId(json.optInt("id", View.NO_ID));
                editText.setTag(json.opt("param"));
                produced = editText;
                break;
            case 6:
                produced = new ZHiddenView(json);
                break;
            case 7:
                produced = new ImageView(context);
                break;
            case 8:
                // Writes into a static map shared by all factories. A repeated name overwrites the
                // earlier value.
                StringResource.mapStringResource.put(json.optString("name"), json.optString("value"));
                return null;
            case 9:
                View view = new View(context);
                view.setId(json.optInt("id", View.NO_ID));
                // Enabled unless "enable" is exactly the string "false". A missing key or "0"
                // leaves the view enabled.
                view.setEnabled(!"false".equals(json.optString("enable")));
                produced = view;
                break;
            case 10:
                // Appends with no duplicate check, so parsing the same config twice lists each
                // bank twice.
                StringResource.bankSupport.add(json);
                return null;
            default:
                return null;
        }
        abstractViews.add(produced);
        return produced;
    }

    public void clearAbstractView() {
        abstractViews.clear();
    }

    public ArrayList<Object> getListAbstractViews() {
        // Returns the live list, so caller changes show up here.
        return abstractViews;
    }

    public void addAbstractView(Object view) {
        abstractViews.add(view);
    }
}
