/*
 * Builds mtop requests for a weight-loss plan and its recipes, each sent with NEED_ECODE and
 * NEED_SESSION set and version "1.0". getLossPlan creates its own input object; the other three
 * take the caller's input, overwrite its API name, version and flags, then start the request under
 * a numeric request type that the listener uses to tell responses apart.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.in.DailyRecipesInData;
import com.taobao.selvodor.business.in.LoseWeightPlanInData;
import com.taobao.selvodor.business.in.LossPlanInData;
import com.taobao.selvodor.business.out.LoseWeightRecipeOutData;
import com.taobao.selvodor.business.out.LossPlanOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class LoseWeightAndRecipesBusiness extends BaseRemoteBusiness {

    public static final String GET_LOSS_PLAN_API = "mtop.selvodor.fmhealth.smart.weight.getlossplan";
    public static final int GET_LOSS_PLAN_API_REQUEST = 3001;

    public static final String EDIT_LOSS_PLAN_API = "mtop.selvodor.fmhealth.smart.weight.editlossplan";
    public static final int EDIT_LOSS_PLAN_API_REQUEST = 3002;

    public static final String GET_RECIPE_BY_DAY_API = "mtop.selvodor.fmhealth.smart.weight.getrecipebyday";
    public static final int GET_RECIPE_BY_DAY_API_REQUEST = 3000;

    public static final String GET_DAILY_RECIPES_API = "mtop.selvodor.fmhealth.diet.recipe.refreshrecipe";

    public RemoteBusiness getLossPlan() {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(GET_LOSS_PLAN_API);
        inData.setVERSION("1.0");
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(true);
        return startRequest(inData, LossPlanOutData.class, GET_LOSS_PLAN_API_REQUEST);
    }

    public RemoteBusiness editLossPlan(LossPlanInData inData) {
        inData.setAPI_NAME(EDIT_LOSS_PLAN_API);
        inData.setVERSION("1.0");
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(true);
        // Passes null as the output class, unlike the read requests, which name theirs.
        return startRequest(inData, null, EDIT_LOSS_PLAN_API_REQUEST);
    }

    public RemoteBusiness getRecipeByDay(LoseWeightPlanInData inData) {
        inData.setAPI_NAME(GET_RECIPE_BY_DAY_API);
        inData.setVERSION("1.0");
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(true);
        return startRequest(inData, LoseWeightRecipeOutData.class, GET_RECIPE_BY_DAY_API_REQUEST);
    }

    public RemoteBusiness getDailyRecipes(DailyRecipesInData inData) {
        inData.setAPI_NAME(GET_DAILY_RECIPES_API);
        inData.setVERSION("1.0");
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(true);
        // Reuses GET_RECIPE_BY_DAY_API_REQUEST (3000) and LoseWeightRecipeOutData, so a listener
        // sees the refreshed daily recipes exactly as it sees a by-day recipe response and cannot
        // tell them apart by request type.
        return startRequest(inData, LoseWeightRecipeOutData.class, GET_RECIPE_BY_DAY_API_REQUEST);
    }
}
