/*
 * Wraps one SharedPreferences file named after the app package, with a setter and a getter for
 * each string key. Setters use apply, which updates memory at once and writes to disk in the
 * background. Getters return a default when a key is absent: "" for most keys, "1" for Addstatus
 * and "12" for the timer. Several method names differ from their keys: settimer and gettimer use
 * Pkg_Name1, and "intertitial" and "intertitaial" are separate keys.
 */
package com.evsabex.whtsappsaver;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefernceUtility {

    SharedPreferences sharedpref;

    public SharedPrefernceUtility(Context context) {
        // Every instance opens the same file, so values written through one instance are seen by
        // all.
        sharedpref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    }

    public void setbanner(String matches) {
        sharedpref.edit().putString("banner", matches).apply();

    }
    public String getbanner() {
        return sharedpref.getString("banner", "");

    }

    public void setPkg_Name(String matches) {
        sharedpref.edit().putString("Pkg_Name", matches).apply();

    }
    public String getPkg_Name() {
        return sharedpref.getString("Pkg_Name", "");

    }

    /**
     * Writes "intertitial", a key separate from "intertitaial", which SplashScreenActivity uses.
     */
    public void setintertitial(String matches) {
        sharedpref.edit().putString("intertitial", matches).apply();

    }

    public void setdevice(String matches) {
        sharedpref.edit().putString("device", matches).apply();

    }
    public String getdevice() {
        return sharedpref.getString("device", "");

    }

    public void settoken(String matches) {
        sharedpref.edit().putString("token", matches).apply();

    }

    public String gettoken() {
        return sharedpref.getString("token", "");

    }

    public void setintertitaial(String matches) {
        sharedpref.edit().putString("intertitaial", matches).apply();

    }
    public String getintertitaial() {
        return sharedpref.getString("intertitaial", "");

    }
    public void setintertitaial_fb(String matches) {
        sharedpref.edit().putString("intertitaial_fb", matches).apply();

    }
    public String getintertitaial_fb() {
        return sharedpref.getString("intertitaial_fb", "");

    }

    public void setbanner_fb(String matches) {
        sharedpref.edit().putString("banner_fb", matches).apply();

    }
    public String getbanner_fb() {
        return sharedpref.getString("banner_fb", "");

    }
    public void setAddstatus(String matches) {
        sharedpref.edit().putString("Addstatus", matches).apply();

    }
    /**
     * The default "1" selects Google ads in StatusDownloadActivity.
     */
    public String getAddstatus() {
        return sharedpref.getString("Addstatus", "1");

    }


    /**
     * Stored under Pkg_Name1, which is a separate key from Pkg_Name.
     */
    public void settimer(String matches) {
        sharedpref.edit().putString("Pkg_Name1", matches).apply();

    }
    public String gettimer() {
        return sharedpref.getString("Pkg_Name1", "12");

    }


    public String getintertitial() {
        return sharedpref.getString("intertitial", "");

    }
}
