/*
 * Adds a router IP held as an int, default 0, to the shared configuration parameters; toString
 * appends it to the parent's text.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

/************************************************
 * 无线配网参数类（MXChip开始配网参数）
 *
 */

public class DCMxchipConfigParams extends DCConfigParams {
    /* 路由器ip
     */
    public int int_ip = 0;

    @Override
    public String toString() {
        return "DCMxchipConfigParams:[" + super.toString() +",int_ip=" +int_ip+"]";
    }
}
