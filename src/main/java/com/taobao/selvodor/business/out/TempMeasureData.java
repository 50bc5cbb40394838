package com.taobao.selvodor.business.out;

import java.io.Serializable;

/**
 * One temperature point. type is 0 for axillary, 1 for rectal and 2 for oral, and 0 is also the
 * default. Serializable, so TempData's parcel can carry its list.
 */
public class TempMeasureData implements Serializable {


    /**
     * Kept as a long and stored as given.
     */
    public long diffTime;

    /**
     * 体温值
     */
    public float temperature;


    /**
     * 0代表腋温，1 肛温， 2口温
     */
    public int type;

    /**
     * Stores the three values as given, with no range checks.
     */
    public TempMeasureData(long diffTime, float temperature, int type) {
        this.diffTime = diffTime;
        this.temperature = temperature;
        this.type = type;
    }

    public TempMeasureData() {
    }
}
