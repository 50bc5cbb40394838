/*
 * Contract for a provisioning method: start runs it with a result callback and parameters, and
 * stop ends it.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;

/**
 * 配网接口，各配网方式实现此接口
 */
public interface ConfigStrategy {

    void stop();

    void start(IConfigCallback icb, DCConfigParams configParams);

}
