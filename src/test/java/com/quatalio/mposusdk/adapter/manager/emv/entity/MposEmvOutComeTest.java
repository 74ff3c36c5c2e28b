package com.quatalio.mposusdk.adapter.manager.emv.entity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.quatalio.mposusdk.utils.ConvertUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

// Robolectric only for android.util.Log, which parse logs through.
@RunWith(RobolectricTestRunner.class)
public class MposEmvOutComeTest {
    @Test
    public void truncatedOutcomeParsesToNull() {
        // Status 5, L2 error 0, no step, no note, ICC data 9C0100, no PIN block, no KSN.
        byte[] outcome = ConvertUtil.hexStringToBytes("00000005" + "00000000" + "00" + "00" + "00000003" + "9C0100" + "00" + "00");
        assertNotNull(MposEmvOutCome.parse(outcome));
        // The whole outcome is 19 bytes; 16 ends inside the 3 bytes of ICC data, after the 14-byte
        // header.
        assertNull(MposEmvOutCome.parse(Arrays.copyOf(outcome, 16)));
    }
}
