/*
 * Shared server base addresses for building API and image URLs.
 */
package com.app.weike.util;

public class Util {
    //服务器根目录地址
    public static final String Url = "http://api.example/app/";
    /**
     * Image base is the server root, without the app/ segment.
     */
    public static final String UrlImage ="http://api.example/";

}
