package com.taobao.alijk.model;

import com.taobao.selvodor.business.out.FamilyInfoOutData;

import java.util.List;

/**
 * One row of a form shown in a pop window or a plan list: a title and the chosen or typed value
 * (defaultName, which holds a prompt such as "请选择" until a value is set).
 */
public class SelvodorPopWindowModel {
    /** Title of the picker that the row opens. */
    public String dialogTitle;
    public String title;
    public String defaultName;
    /** Unit shown after an input row, or the arrow text of a picker row. */
    public String iconfont;
    /** 0: a picker row, 1: an input row. */
    public int dialogType;
    /** Picker of a dialogType 0 row: 0 wheel of changeDatas, 1 family member, 2 list of changeDatas, 3 date. */
    public int type;
    /** Index of the chosen entry of changeDatas. */
    public int position;
    /** Input type of an input row (android.text.InputType). */
    public int inputType;
    public String[] changeDatas;
    /** Members of a family row. */
    public List<FamilyInfoOutData> familyList;
    /** Relation name of the member a family row picks first. */
    public String fixRelationName;
    /** Whether the family row's list may still get a member (the caller adds it). */
    public boolean familyCanAdd;
    /** Status code that goes with the value, kept for the caller. */
    public String status;
}
