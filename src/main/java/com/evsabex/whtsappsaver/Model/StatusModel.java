/*
 * Mutable holder with the same three fields as DownloadStatus: an integer count_id, a String
 * ffname and a String isScored. The fields are only set and read through plain getters and
 * setters.
 */
package com.evsabex.whtsappsaver.Model;

public class StatusModel {
    private int count_id;
    private String ffname;
    private String isScored;

    public int getCount_id() {
        return count_id;
    }

    public void setCount_id(int count_id) {
        this.count_id = count_id;
    }

    public String getFfname() {
        return ffname;
    }

    public void setFfname(String ffname) {
        this.ffname = ffname;
    }

    public String getIsScored() {
        return isScored;
    }

    public void setIsScored(String isScored) {
        this.isScored = isScored;
    }
}
