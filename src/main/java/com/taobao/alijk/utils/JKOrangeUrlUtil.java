package com.taobao.alijk.utils;

/**
 * Page URLs from the remote configuration (kept in the config centre under group "url").
 */
public class JKOrangeUrlUtil {
    private static final JKOrangeUrlUtil INSTANCE = new JKOrangeUrlUtil();

    public static JKOrangeUrlUtil getInstance() {
        return INSTANCE;
    }

    /** The URL configured under the key; empty when none is. */
    public String getUrl(String key) {
        String url = JKOrangeConfigCenterUtil.getInstance().getConfig("url", key);
        return url == null ? "" : url;
    }
}
