package com.aliyun.alink.business.devicecenter.deviceconfig;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;

/**
 * 持有当前使用的配网方案接口对象
 */
public class ConfigStrategyHolder {

    /**
     * Null until setStrategy is called; stop ignores a null strategy, start does not.
     */
    private ConfigStrategy strategy = null;

    public void stop() {
        if (strategy != null) {
            strategy.stop();
        }
    }

    /**
     * Call setStrategy first; strategy is used here without a null check.
     */
    public void start(IConfigCallback icb, DCConfigParams configParams) {
        strategy.start(icb, configParams);
    }

    public void setStrategy(ConfigStrategy strategy) {
        this.strategy = strategy;
    }

}
