package com.taobao.selvodor.model;

/**
 * One choice of a picker: the text shown and its id.
 */
public class ChildModel {
    private final String mName;
    private final String mId;

    public ChildModel(String name, String id) {
        mName = name;
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }
}
