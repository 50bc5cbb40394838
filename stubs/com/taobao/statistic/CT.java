package com.taobao.statistic;

/**
 * Stand-in for the usage-statistics SDK (outside framework code): kinds of tracked controls.
 */
public enum CT {
    Button, ListItem
}
