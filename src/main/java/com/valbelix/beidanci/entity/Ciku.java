/*
 * Describes one word book (ciku) as the server sends it and as it is stored locally. The JSON
 * constructor fills it from a download list, toContentValues maps it to database columns, and
 * writeToParcel with CikuCreator passes it between components. compareOrder sorts books by type
 * group, then by sequence within the group.
 */
package com.valbelix.beidanci.entity;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Ciku implements Parcelable, Comparable {
    public int id;
    public String dbName = null;
    public String name = null;
    public int wordCount;
    public String audioUrl;
    public String url;
    public int audioSize;
    public int cikuSize;
    public String type;
    public int typeId;
    public int sequence;

    /**
     * Neither flag is written to the parcel or to ContentValues, so both come back false after
     * either round trip.
     */
    public boolean checked;
    public boolean enabled;

    @Override
    public int compareTo(Object o) {
        return compareOrder((Ciku) o);
    }

    public Ciku() {
    }

    /**
     * Every key is optional and an absent one keeps the field's default. A present key of the
     * wrong type throws; the exception is printed, later fields stay unread, and earlier ones keep
     * their values.
     */
    public Ciku(JSONObject json) {
        try {
            if (json.has("id")) {
                id = json.getInt("id");
            }

            if (json.has("db_name")) {
                dbName = json.getString("db_name");
            }

            if (json.has("name")) {
                name = json.getString("name");
            }

            if (json.has("url")) {
                url = json.getString("url");
            }

            if (json.has("audio_url")) {
                audioUrl = json.getString("audio_url");
            }

            if (json.has("audio_size")) {
                audioSize = json.getInt("audio_size");
            }

            if (json.has("ciku_size")) {
                cikuSize = json.getInt("ciku_size");
            }

            if (json.has("count")) {
                wordCount = json.getInt("count");
            }

            if (json.has("type")) {
                type = json.getString("type");
            }

            if (json.has("type_id")) {
                typeId = json.getInt("type_id");
            }

            if (json.has("sequence")) {
                sequence = json.getInt("sequence");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The numeric fields and type are always put, with a null type stored as null. The text fields
     * are put only when non-empty. Note the mapping: id goes to _id, dbName to name, and name to
     * ciku_name.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("audio_size", audioSize);
        values.put("ciku_size", cikuSize);
        values.put("type", type);
        values.put("type_id", typeId);
        values.put("sequence", sequence);
        if (!TextUtils.isEmpty(dbName)) {
            values.put("name", dbName);
        }

        if (!TextUtils.isEmpty(name)) {
            values.put("ciku_name", name);
        }

        values.put("word_count", wordCount);

        if (!TextUtils.isEmpty(this.url)) {
            values.put("url", this.url);
        }

        if (!TextUtils.isEmpty(audioUrl)) {
            values.put("audio_url", audioUrl);
        }
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match CikuCreator.parseCiku exactly, including cikuSize before
     * audioSize.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(dbName);
        dest.writeString(name);
        dest.writeInt(wordCount);
        dest.writeString(audioUrl);
        dest.writeString(url);
        dest.writeInt(cikuSize);
        dest.writeInt(audioSize);
        dest.writeString(type);
        dest.writeInt(typeId);
        dest.writeInt(sequence);
    }

    public static final Parcelable.Creator<Ciku> CREATOR = new CikuCreator();

    /**
     * The typeId difference is weighted by 1000 so that type decides first. Example: typeId 2 seq
     * 5 against typeId 1 seq 900 gives 1000 + 5 - 900 = 105, so the first sorts later. Grouping by
     * type holds only while the sequences differ by less than 1000.
     */
    public int compareOrder(Ciku other) {
        return (typeId - other.typeId) * 1000
                + sequence - other.sequence;
    }
}
