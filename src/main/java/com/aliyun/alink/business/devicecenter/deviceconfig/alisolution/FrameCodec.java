/*
 * Trims a reused frame buffer in place to the length held in its first byte.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution;

/**
 * 一键配网帧的收尾：帧缓冲会被下一次配网复用，帧长（第0字节）之后残留的上一帧内容清零，
 * 缓冲里只留本帧。帧本身按原样发出。
 */
public class FrameCodec {

    public static void processFrame(byte[] frame) {
        if (frame == null || frame.length == 0) {
            return;
        }
        // Example: a 12-byte buffer whose byte 0 is 7 keeps bytes 0 to 6 and zeroes 7 to 11; a
        // length byte of 20 clears nothing.
        int length = Math.min(frame[0] & 0xFF, frame.length);
        for (int i = length; i < frame.length; i++) {
            frame[i] = 0;
        }
    }
}
