/*
 * Wraps the private preference file "file_pref" with a single editor, which is created in the
 * constructor and reused by every setter. Each setter writes its key and then calls commit, which
 * saves synchronously before returning. Getters read directly from the preferences and fall back
 * to fixed defaults: false for login, true for both first-time flags, an empty string for the
 * theme color and 0 for ints.
 */
package com.evsabex.whtsappsaver.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;

public class Shared {

    SharedPreferences pref;
    SharedPreferences.Editor edit;

    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String SET_THEME_COLOR = "set_theme_color";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String IS_FIRST_TIME_DOWNLOAD_LIST = "IsFirstTimeLaunch_download_list";



    public Shared(Context ctx) {
        pref = ctx.getSharedPreferences("file_pref", Context.MODE_PRIVATE);
        edit = pref.edit();
    }

    // user session
    public boolean isLoggedIn() {
        return  pref.getBoolean(IS_LOGIN, false);
    }


    public String getSetThemeColor() {
        return  pref.getString(SET_THEME_COLOR, "");
    }

    public void SetThemeColor(String color) {
        edit.putString(SET_THEME_COLOR, color);
        edit.commit();
    }



    /**
     * clear removes every key in the file, including the theme color and the first-time flags, not
     * only the login state.
     */
    public void logout() {
        edit.clear();
        edit.commit();
    }


    public void putString(String key, String value) {
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Stores the list's toString form, for example "[/a.jpg, /b.mp4]", as one string. Nothing here
     * parses that string back into files.
     */
    public void putFile(String key, ArrayList<File>files) {
        edit.putString(key, String.valueOf(files));
        edit.commit();
    }

    /**
     * The default is built from the list even when the key exists, so files must not be null.
     */
    public String getFile(String key, ArrayList<File> files) {
        return pref.getString(key, files.toString());
    }

    public String getString(String key, String value) {
        return pref.getString(key, value);
    }

    public void putInt(String key, int value) {
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * A missing key returns 0, so a stored 0 cannot be told apart from no value.
     */
    public int getInt(String key) {
        return pref.getInt(key, 0);
    }


    public void setFirstTimeLaunch(boolean isFirstTime) {
        edit.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        edit.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }


    public void setIsFirstTimeDownloadList(boolean isFirstTime) {
        edit.putBoolean(IS_FIRST_TIME_DOWNLOAD_LIST, isFirstTime);
        edit.commit();
    }

    public boolean isFirstTimeDownloadList() {
        return  pref.getBoolean(IS_FIRST_TIME_DOWNLOAD_LIST, true);
    }
}
