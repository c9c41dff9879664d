// Stand-in for Tencent Bugly crash reporting (com.tencent.bugly.crashreport.CrashReport): keeps the
// user id that reports would carry; no report is sent anywhere.
package com.tencent.bugly.crashreport;

public class CrashReport {
    private static volatile String userId;

    public static void setUserId(String id) {
        userId = id;
    }
}
