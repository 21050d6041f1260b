/*
 * Holds one vocabulary entry that can be sorted, used as a set or map key, and passed between
 * components as a Parcelable that carries only part of its data.
 */
package com.valbelix.beidanci.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ordered, compared and hashed by the word text only; word must be non-null or equals, hashCode
 * and compareTo throw.
 */
public class Word implements Parcelable, Comparable {
    public int id;
    public String word;
    public String phonetic;
    public String sound;
    public String example;
    public String interpretation;
    public int level;

    @Override
    public int compareTo(Object o) {
        return compareByWord((Word) o);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Word && word.equals(((Word) o).word);
    }

    @Override
    public int hashCode() {
        return word.hashCode();
    }

    /**
     * String.compareTo orders by UTF-16 code units, so case matters: "Zebra" sorts before "apple".
     */
    public int compareByWord(Word other) {
        return word.compareTo(other.word);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeString(interpretation);
    }

    public static final Parcelable.Creator<Word> CREATOR = new WordCreator();

    @Override
    public String toString() {
        return "Word [word=" + word + ", interpretation=" + interpretation
                + ", pS=" + phonetic + ", id=" + id + "]";
    }
}
