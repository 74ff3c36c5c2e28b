/*
 * Runs firmware updates through the update channel. A temporary file is written, updateFirmware is
 * called with its path and type 3, and listening on the updateFirmware stream starts the upload.
 * Progress, completion and failure arrive only as events on that stream. The image the terminal
 * flashed is compared with the bytes written.
 */
package com.obtatec.m3sdk;

import static com.obtatec.m3sdk.FlutterHost.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

public class UpdatePluginTest extends ConnectedTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * The bytes of the most recent image written, kept for comparison with what the terminal
     * received.
     */
    private byte[] image;

    /** Writes an image of size bytes, calls updateFirmware and listens, which starts the upload. */
    private FlutterHost.Events update(int size) throws IOException {
        image = new byte[size];
        // The fixed seed makes each run write the same image.
        new Random(6).nextBytes(image);
        File file = folder.newFile("firmware.bin");
        Files.write(file.toPath(), image);
        return update(file.getPath());
    }

    private FlutterHost.Events update(String path) {
        host.call("update", "updateFirmware", args("filePath", path, "type", 3));
        return host.listen("updateFirmware");
    }

    @Test
    public void updateFirmwareStreamsTheFileThenCompletes() throws IOException {
        FlutterHost.Events events = update(200000);
        events.await("onUploadComplete", 30000);
        int complete = events.names().indexOf("onUploadComplete");
        // The event just before completion must be the last progress report, showing the whole
        // file sent.
        Map<?, ?> last = (Map<?, ?>) events.events.get(complete - 1);
        assertEquals("onUploadProgress", last.get("name"));
        assertEquals(200000, last.get("current"));
        assertEquals(200000, last.get("total"));
        assertArrayEquals(image, host.terminal.flash.image);
        assertEquals(3, host.terminal.flash.type);
    }

    @Test
    public void anUploadOfWholeBlocksCompletesAndTheLinkAnswersAfterIt() throws IOException {
        // An image of 131072 bytes must also complete and reach the terminal intact.
        update(131072).await("onUploadComplete", 30000);
        assertArrayEquals(image, host.terminal.flash.image);
        // The link still answers a system call after the upload.
        assertNotNull(host.call("system", "getSystemTime", null));
    }

    @Test
    public void aRefusedBlockGivesOnUploadErrorAndClearTempFileThen0() throws IOException {
        // The terminal refuses block 3, which must end the upload with onUploadError.
        host.terminal.flash.refuseAtBlock = 3;
        FlutterHost.Events events = update(200000);
        events.await("onUploadError", 30000);
        // The temporary file can then be cleared, with result 0.
        assertEquals(0, host.call("update", "clearTempFile", null));
    }

    @Test
    public void aMissingFileGivesOnUpdateErrorAndSendsNothing() {
        FlutterHost.Events events = update(new File(folder.getRoot(), "none.bin").getPath());
        events.await("onUpdateError", 10000);
        // A missing file fails before any request with this command pair is sent.
        assertEquals(0, host.terminal.count(0xB7, 0x01));
    }

    @Test
    public void aLinkDroppedWhileABlockWaitsForItsReplyGivesOnUploadError() throws IOException {
        // The link drops while block 2 waits for its reply, which must also end in onUploadError
        // rather than leave the upload waiting.
        host.terminal.flash.dropAtBlock = 2;
        update(200000).await("onUploadError", 30000);
    }
}
