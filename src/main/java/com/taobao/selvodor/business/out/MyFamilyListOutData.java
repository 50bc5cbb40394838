package com.taobao.selvodor.business.out;

import java.util.List;

/**
 * The user's family members.
 */
public class MyFamilyListOutData {
    public List<FamilyInfoOutData> result;
}
