/*
 * Covers the scan-code and printer channels against the terminal. A scan result is not the return
 * value of scanCodeStart: the code or error arrives later as events on the startSearchDev stream,
 * which the test opens after the start call. Printer content builds up through printerPadding
 * calls between printerInit and printerStart, and printerStart prints it as one job.
 */
package com.obtatec.m3sdk;

import static com.obtatec.m3sdk.FlutterHost.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import terminal.Scanner;

public class ScanAndPrintTest extends ConnectedTest {
    @Test
    public void scanCodeStartThenListeningGivesTheCodeScanned() {
        assertEquals(0, host.call("scancode", "scanCodeInit", args("isPreview", true)));
        assertTrue(host.terminal.scanner.preview);
        // The code is queued on the terminal before scanning starts, so the first scan finds it.
        host.terminal.scanner.scan("6901234567892");
        assertNull(host.call("scancode", "scanCodeStart", args("timeout", 1000)));
        FlutterHost.Events events = host.listen("startSearchDev");
        assertEquals("6901234567892", events.await("onSuccess", 5000).get("codeContent"));
        assertEquals(0, host.call("scancode", "cancelScanCode", null));
    }

    @Test
    public void noCodeGivesAnEmptyCodeThenTheTerminalsStatusAndNoLinkItsResultCode() {
        host.call("scancode", "scanCodeStart", args("timeout", 1000));
        FlutterHost.Events events = host.listen("startSearchDev");
        // With nothing queued the scan still ends.
        Map<String, Object> error = events.await("onError", 5000);
        assertEquals(Scanner.NO_CODE, error.get("errCode"));
        // onSuccess comes first with an empty codeContent, and onError follows with the terminal's
        // NO_CODE status.
        assertEquals(Arrays.asList("onSuccess", "onError"), events.names());
        // The event has already arrived, so a zero wait is enough.
        assertEquals("", events.await("onSuccess", 0).get("codeContent"));

        host.call("blue", "disconnectDevice", null);
        host.call("scancode", "scanCodeStart", args("timeout", 1000));
        // With the link down, the error code is the call's own result code instead of a terminal
        // status.
        assertEquals(-31, host.listen("startSearchDev").await("onError", 5000).get("errCode"));
    }

    @Test
    public void printerStartPrintsBothPaddedContentsInOrder() {
        byte[] first = "Receipt 0042\n".getBytes(StandardCharsets.US_ASCII);
        byte[] second = "Total 12.50\n".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0, host.call("printer", "printerInit", args("bufferLen", 1024)));
        assertEquals(0, host.call("printer", "printerPadding", args("content", first)));
        assertEquals(0, host.call("printer", "printerPadding", args("content", second)));
        assertEquals(0, host.call("printer", "printerStart", args("timeout", 5000)));
        // Both paddings end up in one printout, each as its own entry in the order sent.
        assertEquals(1, host.terminal.printer.printouts.size());
        List<byte[]> printout = host.terminal.printer.printouts.get(0);
        assertEquals(2, printout.size());
        assertArrayEquals(first, printout.get(0));
        assertArrayEquals(second, printout.get(1));
        assertEquals(0, host.call("printer", "printerClose", null));
    }

    @Test
    public void printerPaddingWithEmptyContentIsMinus1WithoutReachingTheTerminal() {
        assertEquals(-1, host.call("printer", "printerPadding", args("content", new byte[0])));
        // Empty content is refused before any request with this command pair is sent.
        assertEquals(0, host.terminal.count(0xB9, 0x02));
    }
}
