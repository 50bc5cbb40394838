/*
 * Writes a TempData card with one measurement into a Parcel and reads it back through CREATOR,
 * checking the device type, the measurement's temperature and type, and the message.
 */
package com.taobao.selvodor.business.out;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** A temperature card goes through a parcel (an intent or bundle) with its measurements. */
@RunWith(RobolectricTestRunner.class)
public class TempDataTest {

    @Test
    public void aCardWithMeasurementsGoesThroughAParcel() {
        TempData card = new TempData();
        card.deviceType = "02";
        card.measureContent = new ArrayList<>();
        card.measureContent.add(new TempMeasureData(600000L, 37.6f, 1));
        card.measureMsg = "low fever";

        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        // The position is rewound to 0, so that reading starts where the card was written.
        parcel.setDataPosition(0);
        TempData back = TempData.CREATOR.createFromParcel(parcel);

        assertEquals("02", back.deviceType);
        // A delta of 0 demands that the float comes back exactly as written.
        assertEquals(37.6f, back.measureContent.get(0).temperature, 0f);
        assertEquals(1, back.measureContent.get(0).type);
        assertEquals("low fever", back.measureMsg);
    }
}
