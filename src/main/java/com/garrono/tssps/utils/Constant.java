package com.garrono.tssps.utils;

public class Constant {

    /**
     * Base URL of the server, ending with "/": system property tssps.service.url.
     */
    public static String getServiceUrl() {
        return System.getProperty("tssps.service.url", "http://127.0.0.1:8088/");
    }

    /**
     * Sent as the form key appkey; the server checks it.
     */
    public static String getAppKey() {
        return "tssps-courier-2017";
    }
}
