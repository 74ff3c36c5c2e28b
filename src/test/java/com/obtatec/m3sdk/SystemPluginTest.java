/*
 * Checks the system channel's calls against the terminal's state and request log. This includes
 * the argument checks that make a call return -1 before anything is sent. host.terminal.requests
 * records each request the plugin sends, so a test can compare its size or inspect the last
 * entry's data.
 */
package com.obtatec.m3sdk;

import static com.obtatec.m3sdk.FlutterHost.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Map;

public class SystemPluginTest extends ConnectedTest {
    @Test
    public void getDeviceInfoReturnsTheTerminalsFields() {
        // The terminal's info entry 5 is what comes back as tusn.
        host.terminal.system.info.put(5, "T1234567890");
        Map<?, ?> info = (Map<?, ?>) host.call("system", "getDeviceInfo", null);
        assertEquals("M3", info.get("productModel"));
        assertEquals("T1234567890", info.get("tusn"));
        // The MAC address reported is the address of the device the host connected to.
        assertEquals(FlutterHost.ADDRESS, info.get("macAddr"));
    }

    @Test
    public void setSystemTimeThenGetSystemTimeReturnsThatTime() {
        assertEquals(0, host.call("system", "setSystemTime", args("time", "20181020131500")));
        String time = (String) host.call("system", "getSystemTime", null);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        long drift = ChronoUnit.SECONDS.between(LocalDateTime.parse("20181020131500", format), LocalDateTime.parse(time, format));
        // Up to two seconds of drift is allowed for the terminal clock running between the set and
        // the read.
        assertTrue(time, drift >= 0 && drift <= 2);

        int sent = host.terminal.requests.size();
        assertEquals(-1, host.call("system", "setSystemTime", args("time", null)));
        // A null time gives -1 and leaves the request count unchanged, so nothing was sent.
        assertEquals(sent, host.terminal.requests.size());
    }

    @Test
    public void setBtNameSendsTheNameAsBytesAndRefusesOver32() {
        assertEquals(0, host.call("system", "setBtName", args("btName", "Caixa nº 3")));
        // A name with a non-ASCII character comes back unchanged.
        assertEquals("Caixa nº 3", host.terminal.system.btName);
        assertEquals(0, host.call("system", "setBtName", args("btName", "Counter 3")));
        assertEquals("Counter 3", host.terminal.system.btName);
        assertEquals(-1, host.call("system", "setBtName", args("btName", "123456789012345678901234567890123")));
        // A 33-character name is refused with -1, and the name set before stays.
        assertEquals("Counter 3", host.terminal.system.btName);
    }

    @Test
    public void getTriggerInfoJoinsBothParts() {
        byte[] info = (byte[]) host.call("system", "getTriggerInfo", args("type", 3));
        // The returned bytes equal the terminal's trigger info for that type.
        assertArrayEquals(host.terminal.system.triggerInfo((byte) 3), info);
        assertArrayEquals(new byte[]{3, 3}, (byte[]) host.call("system", "getUploadTriggerInfo", null));
    }

    @Test
    public void ioctlReturnsTheTerminalsAnswerAndNullForEmptyBytes() {
        byte[] send = {1, 2, 3, 4, 5};
        assertArrayEquals(send, (byte[]) host.call("system", "ioctl", args("send", send)));
        // Empty input gives null rather than a call to the terminal.
        assertNull(host.call("system", "ioctl", args("send", new byte[0])));

        // 250 bytes and their 4-byte length make a payload just under 256, sent at its own length.
        byte[] large = new byte[250];
        Arrays.fill(large, (byte) 7);
        assertArrayEquals(large, (byte[]) host.call("system", "ioctl", args("send", large)));
        assertEquals(254, host.terminal.requests.get(host.terminal.requests.size() - 1).data.length);
    }

    @Test
    public void wrongLrcIs65AndASilentTerminalIsMinus95() {
        host.terminal.corruptNextLrc = true;
        // A corrupted LRC on the reply gives 65 as the result rather than an exception.
        assertEquals(65, host.call("system", "activateDevice", null));
        host.terminal.silent = true;
        // With the terminal not answering at all, the result is -95.
        assertEquals(-95, host.call("system", "resetSensitivePassword", null));
    }
}
