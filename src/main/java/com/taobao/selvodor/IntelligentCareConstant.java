/*
 * Intent extra keys under which device IDs and members are passed.
 */
package com.taobao.selvodor;

public interface IntelligentCareConstant {
    String INTENT_PARAMS_DEVICE_IDS = "device_list";
    String INTENT_PARAMS_MEMBER_LIST = "bundle_members";

}
