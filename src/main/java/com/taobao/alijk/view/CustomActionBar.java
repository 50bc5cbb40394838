package com.taobao.alijk.view;

/**
 * Styles of a screen's action bar.
 */
public class CustomActionBar {

    /** NORMAL shows the bar with the screen's title; NONE hides it. */
    public enum Style {
        NORMAL, NONE
    }
}
