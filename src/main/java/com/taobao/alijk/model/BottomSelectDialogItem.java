package com.taobao.alijk.model;

/**
 * An entry of a bottom select dialog.
 */
public interface BottomSelectDialogItem {

    /** The text of the entry's row. */
    String getItemText();
}
