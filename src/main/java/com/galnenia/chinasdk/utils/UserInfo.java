/*
 * Plain holder for a user ID and profile fields, with two separate JSON parsers. parseJson reads
 * only the id, from a response whose result flag is true, and returns null otherwise.
 * parseUserInfo fills name, avatar and the optional sex, area and nick from an object that has no
 * result flag. isValid checks only the ID, so objects from parseUserInfo never pass it.
 */
package com.galnenia.chinasdk.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private String id;
    private String name;
    private String avatar;
    private String sex;
    private String area;
    private String nick;

    public static UserInfo parseJson(String jsonString) {
        UserInfo uInfo = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jo = new JSONObject(jsonString);
                // Other keys are ignored; a missing result or id key ends in the catch and gives
                // null.
                if (jo.getBoolean("result")) {
                    uInfo = new UserInfo();
                    uInfo.setId(jo.getString("id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                uInfo = null;
            }
        }
        return uInfo;
    }

    /**
     * name and avatar are required: if either is missing, the exception is caught before an object
     * exists and null is returned. An exception after creation returns the partly filled object
     * instead.
     */
    public static UserInfo parseUserInfo(JSONObject res) {
        UserInfo userInfo = null;

        if (res != null) {
            try {
                String name = res.getString("name");
                String avatar = res.getString("avatar");
                userInfo = new UserInfo();
                userInfo.setName(name);
                userInfo.setAvatar(avatar);

                if (res.has("sex")) {
                    userInfo.setSex(res.getString("sex"));
                }
                if (res.has("area")) {
                    userInfo.setArea(res.getString("area"));
                }
                if (res.has("nick")) {
                    userInfo.setNick(res.getString("nick"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return userInfo;
    }

    public String getArea() {
        return area;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Only the ID counts, so name or avatar alone do not make an object valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
