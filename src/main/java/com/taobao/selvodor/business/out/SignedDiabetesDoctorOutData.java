/*
 * One signed diabetes doctor with id, photo, department, name, title and validity. expiryDate
 * starts at 10 unless it is set otherwise.
 */
package com.taobao.selvodor.business.out;

public class SignedDiabetesDoctorOutData {
    public long doctorId;
    public String photoUrl;
    public long departmentId;
    public String doctorName;
    public String doctorTitle;
    /**
     * 有效期
     */
    public int expiryDate = 10;

    /**
     * 如果没有医生，使用nickName，假如有医生，使用上面的名字
     */
    public String nickName;
}
