/*
 * Holds one splash-screen ad, parsed from server JSON by fromJson and turned into ContentValues
 * for local storage.
 */
package com.valbelix.beidanci.entity;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAd {
    public int addTime;//广告添加时间
    public int beginTime;//广告开始时间
    public int endTime;//广告结束时间
    public String url;//广告图片地址
    public int id;//广告ID

    /**
     * Returns null instead of a partial object when any of the five keys is missing or mistyped,
     * so callers must check the result.
     */
    public static SplashAd fromJson(JSONObject json) {
        SplashAd ad = new SplashAd();
        try {
            ad.addTime = json.getInt("add_time");
            ad.beginTime = json.getInt("begin_time");
            ad.endTime = json.getInt("end_time");
            ad.url = json.getString("url");
            ad.id = json.getInt("id");
            return ad;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ContentValues toContentValues() {
        // The capacity of 8 only presizes the map, and the ad id is stored under splash_id.
        ContentValues values = new ContentValues(8);
        values.put("url", url);
        values.put("begin_time", beginTime);
        values.put("add_time", addTime);
        values.put("end_time", endTime);
        values.put("splash_id", id);
        return values;
    }
}
