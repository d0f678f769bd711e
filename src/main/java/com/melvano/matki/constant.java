/*
 * Shared static settings: the SharedPreferences file name, the server base that screens append
 * endpoint names to, further server links, and the bet amount limits checked by the betting
 * screen.
 */
package com.melvano.matki;

public abstract class constant {
    public static String prefs = "hello";
    public static String prefix = "https://results-host.example/Admin/api/";
    public static String link = "https://results-host.example/Admin/app.apk";
    public static String project_root = "https://results-host.example/Admin/admin/";
    public static String whatsapplink = "http://wa.me/910000000000";

    public static int min_total=5;
    public static int max_total=1000000000;
    public static int min_single=5;
    public static int max_single=1000000000;



}
