/*
 * Global static settings that MtopBusiness and MtopFinishWrapper read: app key, sandbox switch and
 * URL, and login listener.
 */
package com.aliyun.alink.business.mtop;

/**
 * ALink业务配置
 *
 */
public final class AlinkConfig {

    public static String appKey = null;

    public static boolean sandboxMode = false;
    public static String sandboxUrl = "http://sandbox.example";

    public static LoginListener loginListener = null;
}
