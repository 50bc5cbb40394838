package com.taobao.selvodor.business.out;

import java.util.List;

/**
 * 用户关注的疾病的热点问答
 * Hot answer out model.
 */
public class CareHotAnswerOutData {
    //关注用户的关注疾病列表列表
    public List<DiagRecordDTO> hotAnswerList;
    //更多跳转链接
    public String moreUrl;
}
