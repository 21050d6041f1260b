/*
 * Holds one announcement read from JSON; optString and optInt give empty text or zero for absent
 * keys instead of throwing.
 */
package com.valbelix.beidanci.entity;

import org.json.JSONObject;

public class Announcement {
    public String title;
    public String content;
    public int type;
    public String router;

    public Announcement(JSONObject json) {
        title = json.optString("title");
        content = json.optString("content");
        type = json.optInt("type");
        router = json.optString("router");
    }
}
