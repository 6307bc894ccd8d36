/*
 * Holds one piece of text, built from a char, a Unicode code point or a string, and carries it
 * across Android parcels. Equality and hashing look only at that text. A parcel holds the int a,
 * then the char b widened to int, then the string c, and the parcel constructor reads them back in
 * that same order.
 */
package com.rockerhieu.emojicon.a;

import android.os.Parcel;
import android.os.Parcelable;

public class a_2 implements Parcelable {
    private char b;
    private int a;
    private String c;

    private a_2() {
    }

    public a_2(Parcel source) {
        this.a = source.readInt();
        this.b = (char) source.readInt();
        this.c = source.readString();
    }

    public static a_2 a(char ch) {
        a_2 e = new a_2();
        e.c = Character.toString(ch);
        return e;
    }

    public static a_2 a(int codePoint) {
        a_2 e = new a_2();
        e.c = b(codePoint);
        return e;
    }

    public static a_2 a(String content) {
        a_2 e = new a_2();
        e.c = content;
        return e;
    }

    /**
     * A code point in the Basic Multilingual Plane needs one char and becomes a one-char string. A
     * code point above 0xFFFF goes through toChars and becomes a two-char surrogate pair.
     */
    public static final String b(int codePoint) {
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        } else {
            return new String(Character.toChars(codePoint));
        }
    }

    public String a() {
        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the text c. Two instances with the same text are equal even if a or b
        // differ, which keeps equals consistent with hashCode.
        return o instanceof a_2 && this.c.equals(((a_2) o).c);
    }

    @Override
    public int hashCode() {
        return this.c.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the parcel constructor: int, char-as-int,
        // string. Reordering either side mixes up the fields.
        dest.writeInt(this.a);
        dest.writeInt(this.b);
        dest.writeString(this.c);
    }

    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel source) {
            return new a_2(source);
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
}
