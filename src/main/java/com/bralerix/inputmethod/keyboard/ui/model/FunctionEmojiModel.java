/*
 * Parcelable pair of a sticker name and a centre x, so it can travel inside an Intent or Bundle;
 * PLAYERS lists the sticker names.
 */
package com.bralerix.inputmethod.keyboard.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player sticker shown by the function emoji guide and the sticker popup. name is both the
 * drawable name and the key of the asset sticker_&lt;name&gt;.png; middleX is the x (px) the
 * sticker is centred on.
 */
public class FunctionEmojiModel implements Parcelable {

    public static final String[] PLAYERS = new String[] {
            "player_keeper",
            "player_defender",
            "player_midfielder",
            "player_striker"
    };

    public String name;
    public int middleX;

    /**
     * Reads fields in the same order writeToParcel writes them, name first then middleX; changing
     * one order without the other mixes the values up.
     */
    protected FunctionEmojiModel(Parcel in) {
        name = in.readString();
        middleX = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(middleX);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances from a parcel.
     */
    public static final Creator<FunctionEmojiModel> CREATOR = new Creator<FunctionEmojiModel>() {
        @Override
        public FunctionEmojiModel createFromParcel(Parcel in) {
            return new FunctionEmojiModel(in);
        }

        @Override
        public FunctionEmojiModel[] newArray(int size) {
            return new FunctionEmojiModel[size];
        }
    };
}
