/*
 * Holds a list of food hot words and one URL for showing them.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

public class FoodHotWordOutData {
    /**
     * 热词
     */
    public List<String> hotWordList;
    /**
     * 热词展示的url
     */
    public String url;
}
