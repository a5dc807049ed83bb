/*
 * Plain bean for a version published on the server: an integer versionCode and a display
 * versionName, each read and written through its getter and setter with no checks.
 */
package com.frame.update;

/**
 * 服务器上的应用版本信息
 */
public class AppInfo {
    private int versionCode;
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
