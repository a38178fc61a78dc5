/*
 * Plain data holder whose constructor copies its four arguments into public fields; nothing is
 * checked, and callers may overwrite any field later.
 */
package com.bralerix.inputmethod.keyboard.ui.model;

/**
 * One person's page on a social network (type 1 Facebook, 2 Instagram).
 */
public class SocialModel {
    public int type;
    public String name;
    public String socialId;
    public int icon;

    public SocialModel(int type, String name, String socialId, int icon) {
        this.type = type;
        this.name = name;
        this.socialId = socialId;
        this.icon = icon;
    }
}
