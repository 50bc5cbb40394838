/*
 * Read status of one category's data for one user, with the userId kept as a string.
 */
package com.taobao.selvodor.business.out;

public class UserDataReadStatsInfo {
    /**
     * 对应品类
     */
    public String categoryType;
    /**
     * 状态
     */
    public int readStatus;
    /**
     * 对应的userId
     */
    public String userId;
}
