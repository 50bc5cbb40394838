package com.taobao.selvodor.business.out;

/**
 * Member entry holding two separate ids, userId and tbUserId. Numeric fields default to 0 when
 * unset.
 */
public class DeviceUserInfoData {

    /**
     * Alipay UserID
     */
    public long userId;
    /**
     * 亲友关系
     */
    public String relationName;
    /**
     * 成员Taobao ID
     */
    public long tbUserId;
    /**
     * 成员头像
     */
    public String headUrl;
    /**
     * 生日
     */
    public String birthday;
    /**
     * 身高
     */
    public int height;
}
