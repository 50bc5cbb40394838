package com.aliyun.alink.utils;

/**
 * Thread helpers of the device-centre SDK; the same as the BLE SDK's.
 */
public class ThreadTools extends smurfs.alink.aliyun.com.smurfsdemo.base.net.ThreadTools {
}
