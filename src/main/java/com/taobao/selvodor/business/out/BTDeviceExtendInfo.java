package com.taobao.selvodor.business.out;

import java.util.List;

/**
 * @ClassName: BTDeviceExtendInfo
 * @Description: 血压设备扩展信息
 */

public class BTDeviceExtendInfo {
    /**
     * 扩展信息红点提示
     */
    public int status;

    /**
     * 扩展信息链接地址
     */
    public String linkUrl;

    /**
     * 扩展信息详细信息列表
     */
    public List<BTDeviceExtendDetail> details;
}
