package com.aliyun.alink.utils;

/**
 * Log wrapper of the device-centre SDK; the same as the BLE SDK's.
 */
public class ALog extends smurfs.alink.aliyun.com.smurfsdemo.base.util.ALog {
}
