/*
 * Holds a member user id as a bare public field.
 */
package com.taobao.selvodor.domain;

public class JKUserInfo {

    public String memberUserId;
}
