package com.taobao.selvodor.event;

/**
 * The health tab's cards changed.
 */
public class HealthCardChangeEvent {
}
