/*
 * Holds shared string constants: toast texts for success, failure and session start and end, the
 * REST base address, the Room database name and a first-open event name.
 */
package com.ixdetro.apidemo;

public class Constants {
    public static final String toastSuccess = "успешно";
    public static final String toastFailure = "неуспешно";
    public static final String toastSessionStart = "Старт сессии ";
    public static final String toastSessionEnd = "Конец сессии ";
    public static final String baseUrl = "https://users.ixdetro.com/sdk/v2/";
    public static final String databaseName = "owlyApiDatabase";
    public static final String eventFirstOpen = "First Open";
}
