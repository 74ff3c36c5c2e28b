/*
 * Exercises the PED channel against the terminal's key store. Keys are loaded through the plugin
 * and then used for MAC, PIN block, TDK encryption and DUKPT calls. Results are checked against
 * the terminal's own computation or against a JCE cipher. Each key-using test first loads main key
 * 1 and a work key through loadWorkKey, since the terminal holds no keys otherwise.
 */
package com.obtatec.m3sdk;

import static com.obtatec.m3sdk.FlutterHost.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PedPluginTest extends ConnectedTest {
    private static final HexFormat HEX = HexFormat.of();
    private static final byte[] MAIN_KEY = HEX.parseHex("0123456789abcdeffedcba9876543210");
    /**
     * Eight-byte check values: only their first four bytes are sent on load, and getKeyCheckValue
     * is expected to return all eight.
     */
    private static final byte[] MAIN_KCV = HEX.parseHex("08d7b4fb629d0885");
    /** The work key 1111111111111111 2222222222222222 encrypted under the main key. */
    private static final byte[] WORK_KEY_UNDER_MAIN = HEX.parseHex("9b3a7b883a100f73b4aba2bb791c50e7");
    private static final byte[] WORK_KCV = HEX.parseHex("d2b91cc5a758bb08");
    /**
     * The 24-byte DESede form of the work key, with its first half repeated as the third part,
     * used to build the expected ciphertext.
     */
    private static final byte[] WORK_KEY_3DES = HEX.parseHex("111111111111111122222222222222221111111111111111");

    /** Loads main key 1, then the work key of this type at this index under it. */
    private void loadWorkKey(int keyType, int index) {
        assertEquals(true, host.call("ped", "loadMainkey",
                args("keyID", 1, "key", MAIN_KEY, "checkvalue", Arrays.copyOf(MAIN_KCV, 4))));
        assertEquals(true, host.call("ped", "loadWorkKey", args("keyType", keyType, "masterKeyId", 1,
                "wkeyid", index, "key", WORK_KEY_UNDER_MAIN, "checkvalue", Arrays.copyOf(WORK_KCV, 4))));
    }

    @Test
    public void loadedKeysAreReportedUntilDeleted() {
        loadWorkKey(5, 2);
        assertEquals(true, host.call("ped", "getKeyState", args("keyType", 5, "keyIndex", 2)));
        assertArrayEquals(WORK_KCV, (byte[]) host.call("ped", "getKeyCheckValue", args("keyType", 5, "keyIndex", 2)));

        assertEquals(true, host.call("ped", "deletePedKey", args("keyType", 5, "keyIndex", 2, "mode", 0)));
        assertEquals(false, host.call("ped", "getKeyState", args("keyType", 5, "keyIndex", 2)));
        // The main key loaded at index 1, under key type 0, is still reported after the work key
        // is deleted.
        assertEquals(true, host.call("ped", "getKeyState", args("keyType", 0, "keyIndex", 1)));
    }

    @Test
    public void getMacOfLongDataGoesInSegmentsAndIsNullForAMissingKey() {
        loadWorkKey(5, 2);
        byte[] data = new byte[900];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        byte[] mac = (byte[]) host.call("ped", "getMac", args("wkeyid", 2, "key_type", 5, "type", 18, "data", data));
        assertArrayEquals(host.terminal.ped.mac(5, 2, data), mac);
        // The 900 bytes reach the terminal as three requests with this command pair, yet the
        // result still equals one MAC over all the data.
        assertEquals(3, host.terminal.count(0xB5, 0x06));

        // Index 7 holds no key, so the MAC call gives null instead of an error.
        assertNull(host.call("ped", "getMac", args("wkeyid", 7, "key_type", 5, "type", 18, "data", data)));
    }

    @Test
    public void getPinSendsThePinBlockOrAnErrorWhenCancelled() {
        loadWorkKey(4, 3);
        FlutterHost.Events events = host.listen("getPin");
        String pan = "4761739001010010";
        Map<String, Object> request = args("wkeyid", 3, "key_type", 4, "pan", pan, "timeout", 5000);
        // The PIN is queued on the terminal before getPin, so the call finishes without further
        // input. The block arrives as an onConfirm event, not as the call's result.
        host.terminal.ped.typePin("1234");
        host.call("ped", "getPin", request);
        Map<String, Object> confirm = events.await("onConfirm", 5000);
        assertArrayEquals(host.terminal.ped.pinBlock(4, 3, "1234", pan), (byte[]) confirm.get("pinblock"));
        // No log line may contain the PAN.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(pan)));

        host.terminal.ped.cancelPin();
        host.call("ped", "getPin", request);
        // After cancelPin the same request ends in onError with the terminal's code.
        assertEquals(0x31, events.await("onError", 5000).get("errCode"));
    }

    @Test
    public void cryptByTdkEncryptsInOneCbcChainAndDecryptsBack() throws Exception {
        loadWorkKey(6, 4);
        // 808 bytes are a whole number of 8-byte DES blocks, as NoPadding needs.
        byte[] data = new byte[808];
        Arrays.fill(data, (byte) 0x5A);
        byte[] iv = HEX.parseHex("0102030405060708");
        byte[] encrypted = (byte[]) host.call("ped", "cryptByTdk",
                args("keyindex", 4, "mode", 1, "data", data, "iv", iv));

        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(WORK_KEY_3DES, "DESede"), new IvParameterSpec(iv));
        // The result must equal a single CBC chain over all the bytes with this IV, so any
        // splitting of the data must carry the chaining value from piece to piece.
        assertArrayEquals(cipher.doFinal(data), encrypted);
        assertArrayEquals(data, (byte[]) host.call("ped", "cryptByTdk",
                args("keyindex", 4, "mode", 2, "data", encrypted, "iv", iv)));
    }

    @Test
    public void getDukptKsnWithIsIncreaseSteps() {
        byte[] ksn = HEX.parseHex("ffff9876543210e000ff");
        assertEquals(true, host.call("ped", "loadDukptIPEK", args("keyIndex", 1, "key", MAIN_KEY, "ksn", ksn)));
        // The first read with isIncrease returns the KSN as loaded. The step shows on the next
        // read, where the low bytes 00ff carry into 0100.
        assertArrayEquals(ksn, (byte[]) host.call("ped", "getDUKPTKsn", args("keyIndex", 1, "isIncrease", true)));
        assertArrayEquals(HEX.parseHex("ffff9876543210e00100"),
                (byte[]) host.call("ped", "getDUKPTKsn", args("keyIndex", 1, "isIncrease", true)));
    }

    @Test
    public void aDukptAesKeyIsWrittenUnderItsOwnKeyType() {
        byte[] ksn = HEX.parseHex("ffff9876543210e000ff");
        assertEquals(true, host.call("ped", "loadDuKPTkey", args("keytype", 25, "keyIndex", 1, "key", MAIN_KEY, "ksn", ksn)));
        // The key is found in the terminal under key type 25 at index 1.
        assertNotNull(host.terminal.ped.key(25, 1));
    }
}
