/*
 * Pairs a belong user id with a role name, both as strings.
 */
package com.taobao.selvodor.business.out;

public class BelongUser {
    public String belongUserId;
    public String roleName;
}
