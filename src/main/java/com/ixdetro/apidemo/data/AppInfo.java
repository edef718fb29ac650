/*
 * Holds an app version and build string as public fields set by the constructor.
 */
package com.ixdetro.apidemo.data;

public class AppInfo  {


    public String app_version;
    public String app_build;

    public AppInfo(String app_version, String app_build) {
        this.app_version = app_version;
        this.app_build = app_build;
    }

}
