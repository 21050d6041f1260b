/*
 * Rebuilds Word objects from a Parcel for Word.CREATOR, reading word then interpretation in the
 * order Word.writeToParcel writes them.
 */
package com.valbelix.beidanci.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class WordCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return parseWord(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newWordArray(size);
    }

    public Word parseWord(Parcel source) {
        Word word = new Word();
        word.word = source.readString();
        word.interpretation = source.readString();
        return word;
    }

    public Word[] newWordArray(int size) {
        return new Word[size];
    }
}
