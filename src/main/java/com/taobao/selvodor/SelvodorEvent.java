package com.taobao.selvodor;

/**
 * Base of the events the app's H5 pages send through its JS bridges.
 */
public class SelvodorEvent {
}
