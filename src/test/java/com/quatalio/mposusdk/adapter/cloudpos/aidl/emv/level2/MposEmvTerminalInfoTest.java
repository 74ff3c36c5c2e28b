/*
 * Writes a terminal info object to a Parcel and reads it back through CREATOR. The check is that
 * byte arrays set at lengths of three and two bytes come back at those lengths.
 */
package com.quatalio.mposusdk.adapter.cloudpos.aidl.emv.level2;

import static org.junit.Assert.assertArrayEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MposEmvTerminalInfoTest {
    @Test
    public void arraysSetAtAnotherLengthComeBackFromAParcel() {
        MposEmvTerminalInfo info = new MposEmvTerminalInfo();
        info.setAucRFU(new byte[]{1, 2, 3});
        info.setAucTerminalCapabilities(new byte[]{(byte) 0xE0, (byte) 0xF8});
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Reading must start where the write began.
        parcel.setDataPosition(0);
        MposEmvTerminalInfo back = MposEmvTerminalInfo.CREATOR.createFromParcel(parcel);
        assertArrayEquals(new byte[]{1, 2, 3}, back.getAucRFU());
        assertArrayEquals(new byte[]{(byte) 0xE0, (byte) 0xF8}, back.getAucTerminalCapabilities());
    }
}
