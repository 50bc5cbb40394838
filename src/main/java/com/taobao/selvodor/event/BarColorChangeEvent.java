/*
 * Event carrying one color int, taken from the constructor's type argument.
 */
package com.taobao.selvodor.event;

public class BarColorChangeEvent {
    public int color;

    public BarColorChangeEvent(int type) {
        this.color = type;
    }
}
