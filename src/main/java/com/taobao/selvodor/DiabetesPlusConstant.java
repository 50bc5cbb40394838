/*
 * Shared keys and codes for the blood-sugar feature: intent extra names, import and progress-bar
 * states, link types, body-height bounds, a date/value selector and blood-sugar status levels.
 */
package com.taobao.selvodor;

public interface DiabetesPlusConstant {

    /**
     * 血糖
     */
    String CATEGORY_TYPE_BLOOD_SUGAR = "100";

    //bt连接状态
    int BT_CONNECTING = 1;

    /**
     * extra data mark
     */
    String EXTRA_MEMBER_USER_ID = "extra_member_user_id";
    String EXTRA_RECIRD_COUNT = "extra_record_count";
    String EXTRA_RECORD_LIST = "extra_record_list";
    String RELATIVES_ID = "relatives_id";
    String APPLY_ID = "apply_id";
    String FROM_RELATIVES = "from_relatives";
    String FROM_WHERE = "from_where";
    String TYPE_SIGN_OR_CHANGE_DOCTOR = "type_sign_or_change_doctor";
    String IS_TRIAL_AND_DOCTOR_NOT_SUPPORT = "isTrialAndDoctorNotSupport";//试用结束后,账号体系是否支持签约|更换医生.


    /**
     * 导入数据的事件
     */
    int IMPORT_STATE_NOT_START = 0; //还未开始导入,可以放心关闭设备,走掉

    int PROGRESS_BAR_STATE_NOT_START = 0;//没有开始
    int PROGRESS_BAR_STATE_NEED_SPINNING = 1;//旋转
    int PROGRESS_BAR_STATE_ACTION_SUCCESS = 2;//成功.

    /**
     * This has the same value as PROGRESS_BAR_STATE_ACTION_SUCCESS, so keep import states and
     * progress-bar states in separate variables.
     */
    int IMPORTING = 2; //正在导入,请继续坚守阵地啊,同学们,轻易别走,耐心的等待

    int TYPE_INVALID = -1; //无效数据类型
    /**
     * This has the same value as TYPE_INVALID, so compare link types only against the other
     * link-type constants.
     */
    int LINK_TYPE_BLE = -1;
    int LINK_TYPE_BLUETOOTH = 1;

    String GUIDE_PREFERENCE = "guide.preferences";


    int BODY_HEIGHT_MAX = 250;
    int BODY_HEIGHT_MIN = 50;

    int TYPE_DATE = 0;
    int TYPE_VALUE = 1;
    int BLOOD_SUGER_STATUS_LOW = 1; //偏低
    int BLOOD_SUGER_STATUS_NORMAL = 2; //正常
    int BLOOD_SUGER_STATUS_HEIGHT = 3;  //偏高

}
