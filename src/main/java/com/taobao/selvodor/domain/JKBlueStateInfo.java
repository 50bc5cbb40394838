/*
 * Holds a Bluetooth state as a single public integer field.
 */
package com.taobao.selvodor.domain;

public class JKBlueStateInfo {

    public int bluetoothState;

}
