/*
 * MTOP response listing daily recipe records as RecipeOutData items.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class LoseWeightRecipeOutData implements IMTOPDataObject {
    /**
     * 每天的菜品记录
     */
    public List<RecipeOutData> result;
}
