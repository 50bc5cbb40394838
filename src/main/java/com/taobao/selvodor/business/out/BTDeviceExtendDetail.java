/*
 * One extended-info entry made of a title, a description and a URL.
 */
package com.taobao.selvodor.business.out;

/**
 * @ClassName: BTDeviceExtendDetail
 * @Description: 血压扩展信息详细信息
 */

public class BTDeviceExtendDetail {
    public String title;
    public String desc;
    public String url;
}
