/*
 * Holds one app's listing data, filled either field by field after the empty constructor or all at
 * once from a JSON object.
 */
package com.valbelix.beidanci.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    public String appId;//app ID
    public int type;//app类型
    public int source;
    public String name;//app名称
    public String identifier;//package名
    public String icon;//图标
    public String downloadUrl;//下载地址
    public String briefIntro;//简短介绍
    public String intro;//详细介绍
    public int order;//排序

    public AppInfo() {
    }

    /**
     * Every key is read with a strict getter, so a missing or mistyped key throws JSONException
     * and the caller gets no object.
     */
    public AppInfo(JSONObject json) throws JSONException {
        appId = json.getString("app_id");
        type = json.getInt("type");
        source = json.getInt("source");
        name = json.getString("name");
        identifier = json.getString("identifier");
        icon = json.getString("icon");
        downloadUrl = json.getString("download_url");
        briefIntro = json.getString("brief_intro");
        intro = json.getString("intro");
        order = json.getInt("order");
    }

    @Override
    public String toString() {
        return "App [name=" + name + ", identifier=" + identifier
                + ", intro=" + intro + "]";
    }
}
