package com.taobao.alijk.util;

import com.taobao.selvodor.business.out.FamilyInfoOutData;

/**
 * Rules on family members shared by the panels.
 */
public class FdUtils {

    /**
     * A member other than the user who has an account of their own: their readings and records
     * belong to that account, so this one may only look at them.
     */
    public static boolean isTbUser(FamilyInfoOutData member) {
        return member != null && !member.isSelf() && member.isTbUser();
    }

    /** The signed-in user's own member entry. */
    public static boolean isMine(FamilyInfoOutData member) {
        return member != null && member.isSelf();
    }
}
