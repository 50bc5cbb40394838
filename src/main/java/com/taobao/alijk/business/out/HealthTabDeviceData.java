/*
 * One bound device from the response, also a list row rendered by HealthTabDeviceProvider, which
 * reads only deviceLogo and deviceName from it.
 */
package com.taobao.alijk.business.out;

import com.taobao.alijk.adapter.provider.HealthTabDeviceProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class HealthTabDeviceData implements IMTOPDataObject, IItemBean {

    public String deviceId;
    public int linkType;
    public String linkUrl;
    public String deviceLogo;
    public String deviceName;
    public String bindType;
    public String macAddress;
    public String deviceCode;
    public String deviceType;
    public String deviceModel;
    public String deviceSource;
    public String categoryType;

    /**
     * Every device item maps to the same provider, so all devices share one row layout.
     */
    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return HealthTabDeviceProvider.class;
    }
}
