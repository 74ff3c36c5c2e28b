/*
 * Exercises the plugin's emv channel against the terminal that ConnectedTest connects before each
 * test. Parameters (AID, CAPK, kernel config and terminal info) are checked against what the
 * Terminal's emv part stored, and TLVs that are set are read back. A contact transaction runs in
 * three calls, startProcess, continueProcess and completeProcess, and ends as the online result
 * passed to completeProcess says. After abort, the transaction cannot continue. The transaction
 * tests load an AID first and prepare the card before startProcess.
 */
package com.obtatec.m3sdk;

import static com.obtatec.m3sdk.FlutterHost.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatalio.mposusdk.adapter.manager.emv.enums.MposEOnlineResult;
import com.quatalio.mposusdk.adapter.manager.emv.enums.MposETransStatus;
import com.quatalio.mposusdk.adapter.manager.emv.enums.MposETransStep;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import terminal.Terminal;

public class EmvPluginTest extends ConnectedTest {
    private static byte[] hex(String hex) {
        // Turns hex text into bytes with the plugin's own helper, so the fixtures and the plugin
        // share one conversion.
        return PluginUtils.hexString2Bytes(hex);
    }

    /**
     * Builds the transaction parameter map, with the amount as the only part that varies between
     * transactions.
     */
    private Map<String, Object> transParam(int amount) {
        return args("transType", 0, "amount", amount, "amountOther", 0, "transNo", 7,
                "aucTransDate", "231020", "aucTransTime", "131500", "aucUnNumber", "1A2B3C4D",
                "aucTransCurCode", "0156", "bSupSimpleProc", false, "clssForceOnlinePin", false);
    }

    /** Runs startProcess, continueProcess and completeProcess; the last outcome. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> transaction(int amount, MposEOnlineResult result) {
        // setTransParam must succeed before startProcess, since the process runs with these
        // parameters.
        assertEquals(0, host.call("emv", "setTransParam", args("emvTransParam", transParam(amount))));
        // einputType 0 is used with an inserted card here, and 1 with a tapped card in
        // abortEndsTheTransaction.
        host.terminal.cards.insert(new byte[]{0x3B, 0x02, 0x14, 0x50});
        Map<String, Object> read = (Map<String, Object>) host.call("emv", "startProcess", args("timeout", 5000, "einputType", 0));
        // The first call stops at EMV_READ_APP_DATA, and the second must reach ONLINE_REQUEST
        // before the online response is given.
        assertEquals(MposETransStep.EMV_READ_APP_DATA.ordinal(), read.get("eTransStep"));
        Map<String, Object> online = (Map<String, Object>) host.call("emv", "continueProcess", args("timeout", 5000));
        assertEquals(MposETransStatus.ONLINE_REQUEST.getTransStatus(), online.get("eTransStatus"));
        // The online result is passed as its ordinal together with an auth response code, and the
        // map that comes back holds the final status and step.
        return (Map<String, Object>) host.call("emv", "completeProcess", args("resp", args(
                "eOnlineResult", result.ordinal(), "existAuthRespCode", true, "authRespCode", "3030")));
    }

    @Test
    public void parametersReachTheKernel() {
        assertEquals(host.terminal.emv.version, host.call("emv", "getVersion", null));
        assertEquals(0, host.call("emv", "init", null));
        // Mode 1 with an AID TLV adds it, and the terminal holds the bytes unchanged as its first
        // AID.
        assertEquals(0, host.call("emv", "updateAID", args("mode", 1, "aid", hex("9F0607A0000000031010"))));
        assertArrayEquals(hex("9F0607A0000000031010"), host.terminal.emv.aids.get(0));
        assertEquals(0, host.call("emv", "updateCAPK", args("mode", 1, "capk", hex("9F0605A0000000039F220109"))));
        assertEquals(1, host.terminal.emv.capks.size());

        // A 40-byte config, with bytes 0 to 27 set to 1 and byte 39 set to 0x5A, must reach the
        // terminal byte for byte.
        byte[] config = new byte[40];
        Arrays.fill(config, 0, 28, (byte) 1);
        config[39] = 0x5A;
        assertEquals(0, host.call("emv", "setKernelConfig", args("emvKernelConfig", config)));
        assertArrayEquals(config, host.terminal.emv.kernelConfig);

        // Every variable field at its full width, so the frame sent is 888 bytes as well.
        byte[] info = new byte[888];
        for (int i = 0; i < info.length; i++) {
            // Letters A to Z repeating give neighbouring slices different contents, so a slice
            // taken at the wrong offset would not match.
            info[i] = (byte) ('A' + i % 26);
        }
        // With these three bytes at 255, the test expects all 888 bytes to be sent.
        info[301] = (byte) 255;
        info[573] = (byte) 255;
        info[829] = (byte) 255;
        assertEquals(0, host.call("emv", "setTerminalInfo", args("emvTerminalInfo", info)));
        List<Terminal.Request> requests = host.terminal.requests;
        // The last request's payload must be the full 888 bytes, so nothing was trimmed before
        // sending.
        assertEquals(888, requests.get(requests.size() - 1).data.length);
        Map<String, byte[]> held = host.terminal.emv.terminalInfo;
        // Expected slices: terminalId is bytes 8 to 15, merchantNameLocation is 46 to 300 (255
        // bytes), defaultTdol is 574 to 828 (255 bytes), and rfu is the last 30 bytes, 858 to 887.
        assertArrayEquals(Arrays.copyOfRange(info, 8, 16), held.get("terminalId"));
        assertArrayEquals(Arrays.copyOfRange(info, 46, 301), held.get("merchantNameLocation"));
        assertArrayEquals(Arrays.copyOfRange(info, 574, 829), held.get("defaultTdol"));
        assertArrayEquals(Arrays.copyOfRange(info, 858, 888), held.get("rfu"));
    }

    @Test
    public void tlvsSetAreReadBack() {
        // The tag is passed as an int and the value as raw bytes, and getTlv on the same tag
        // returns those bytes.
        assertEquals(0, host.call("emv", "setTlv", args("tag", 0x9F1A, "value", hex("0156"))));
        assertArrayEquals(hex("0156"), (byte[]) host.call("emv", "getTlv", args("tag", 0x9F1A)));

        // Three TLVs are joined into one list, and asking for the same tags in the same order must
        // return the identical bytes.
        byte[] list = hex("9F3303E0F8C8" + "5F2A020156" + "9F1E083132333435363738");
        assertEquals(0, host.call("emv", "setTlvList", args("tlv", list)));
        assertArrayEquals(list, (byte[]) host.call("emv", "getTlvList", args("tags", List.of(0x9F33, 0x5F2A, 0x9F1E))));
    }

    @Test
    public void transactionEndsAsTheOnlineResponseSays() {
        // The number of requests matching 0xB6, 0x09 is taken before the call, so the count
        // afterwards can show whether anything was sent.
        int sent = host.terminal.count(0xB6, 0x09);
        // A null parameter map answers -1 and sends no matching request, since the count stays the
        // same.
        assertEquals(-1, host.call("emv", "setTransParam", args("emvTransParam", null)));
        assertEquals(sent, host.terminal.count(0xB6, 0x09));

        assertEquals(0, host.call("emv", "updateAID", args("mode", 1, "aid", hex("9F0607A0000000031010"))));
        Map<String, Object> approved = transaction(1250, MposEOnlineResult.ONLINE_APPROVE);
        assertEquals(MposETransStatus.ONLINE_APPROVE.getTransStatus(), approved.get("eTransStatus"));
        assertEquals(MposETransStep.EMV_COMPLETION.ordinal(), approved.get("eTransStep"));
        // The ICC data is turned into hex and is expected to contain 9F0206 followed by the amount
        // 1250 right-aligned in twelve digits; on failure the hex is printed as the message.
        String icc = PluginUtils.bytes2HexString((byte[]) approved.get("iccData"));
        assertTrue(icc, icc.contains("9F0206000000001250"));

        // A second transaction on the same connection, with amount 99 and a denial, reuses the AID
        // loaded above.
        Map<String, Object> declined = transaction(99, MposEOnlineResult.ONLINE_DENIAL);
        assertEquals(MposETransStatus.ONLINE_DECLINED.getTransStatus(), declined.get("eTransStatus"));
    }

    @Test
    public void abortEndsTheTransaction() {
        assertEquals(0, host.call("emv", "updateAID", args("mode", 1, "aid", hex("9F0607A0000000031010"))));
        assertEquals(0, host.call("emv", "setTransParam", args("emvTransParam", transParam(500))));
        // A tapped card with type 1 matches einputType 1 in the startProcess call below.
        host.terminal.cards.tap(1, new byte[]{1, 2, 3, 4}, null);
        assertNotNull(host.call("emv", "startProcess", args("timeout", 5000, "einputType", 1)));
        assertEquals(0, host.call("emv", "abort", null));
        // After abort, continueProcess is expected to answer null instead of a step map.
        assertNull(host.call("emv", "continueProcess", args("timeout", 5000)));
    }
}
