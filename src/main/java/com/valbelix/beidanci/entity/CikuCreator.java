/*
 * Rebuilds Ciku objects from a Parcel for Ciku.CREATOR. It implements the raw Creator interface,
 * so both overrides return Object types and delegate to the typed helpers.
 */
package com.valbelix.beidanci.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CikuCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return parseCiku(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newCikuArray(size);
    }

    /**
     * Reads in the same order Ciku.writeToParcel writes, so a change on one side shifts every
     * later value.
     */
    public Ciku parseCiku(Parcel source) {
        Ciku entry = new Ciku();
        entry.id = source.readInt();
        entry.dbName = source.readString();
        entry.name = source.readString();
        entry.wordCount = source.readInt();
        entry.audioUrl = source.readString();
        entry.url = source.readString();
        entry.cikuSize = source.readInt();
        entry.audioSize = source.readInt();
        entry.type = source.readString();
        entry.typeId = source.readInt();
        entry.sequence = source.readInt();
        return entry;
    }

    public Ciku[] newCikuArray(int size) {
        return new Ciku[size];
    }
}
