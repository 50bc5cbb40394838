/*
 * Says which category of a member's readings changed and how. The is* helpers compare categoryType
 * with the fixed codes 100, 101 and 103, and compare status with the two constants.
 */
package com.taobao.selvodor.event;

/**
 * A member's readings of one category were added or changed (61697) or deleted (61698).
 */
public class MeasureHistoryChangeEvent {
    public static final int STATUS_UPDATE = 61697;
    public static final int STATUS_DELETE = 61698;

    public String categoryType;
    public int status;
    public String memberId;

    public MeasureHistoryChangeEvent(String categoryType, int status, String memberId) {
        this.categoryType = categoryType;
        this.status = status;
        this.memberId = memberId;
    }

    public boolean isDiabetes() {
        // Comparing from the literal side gives false for a null categoryType instead of throwing.
        return "100".equals(categoryType);
    }

    public boolean isBloodPressure() {
        return "101".equals(categoryType);
    }

    public boolean isWeight() {
        return "103".equals(categoryType);
    }

    public boolean isUpdate() {
        // Any status other than the two constants makes both isUpdate and isDeleate false.
        return status == STATUS_UPDATE;
    }

    public boolean isDeleate() {
        return status == STATUS_DELETE;
    }
}
