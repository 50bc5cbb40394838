/*
 * One selectable blood sugar record with device, user, type, date and time fields and a float
 * value.
 */
package com.taobao.selvodor.business.out;

/*
* description: 血糖的数据模型 血糖型号:0-空腹,1-三餐前后,2-夜间,3-随机
*/
public class BloodSugarTempDetailOutData extends BaseSelectBean {
    public String deviceModel;
    public String userId;
    public String bloodSugarType;
    public String measureDateTime;
    public String measureTime;
    public String bloodSugarId;
    public float bloodSugarValue;
    public String deviceName;
    public String measureDate;
    public String deviceId;
    /**
     * Selection uses bloodSugarId, the record's id string, which is null until set.
     */
    @Override
    public String getId() {
        return bloodSugarId;
    }
}
