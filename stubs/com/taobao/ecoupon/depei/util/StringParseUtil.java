package com.taobao.ecoupon.depei.util;

/**
 * Stand-in for the host's number parsing helper under its other package (outside framework
 * code): the same parsing as {@link com.taobao.mobile.dipei.util.StringParseUtil}.
 */
public class StringParseUtil extends com.taobao.mobile.dipei.util.StringParseUtil {
}
