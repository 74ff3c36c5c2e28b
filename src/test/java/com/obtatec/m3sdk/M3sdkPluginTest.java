/*
 * Drives the plugin through a FlutterHost harness on a Robolectric activity, covering the
 * initPlugin permission flow and channel registration. attach(true) or attach(false) builds a host
 * whose permissions are already granted or still missing. invoke returns a Reply that is filled in
 * later, so a test can check it both before and after the permission answer arrives. call is used
 * where only the result matters.
 */
package com.obtatec.m3sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class M3sdkPluginTest {
    /**
     * The twelve method channels expected to have handlers once initPlugin has run, and to have
     * none after the plugin is detached.
     */
    private static final String[] CHANNELS = {"m3sdk", "blue", "system", "msr", "icc", "nfc", "card",
            "ped", "emv", "update", "scancode", "printer"};

    @Test
    public void initPluginRepliesWhenThePermissionsAreGranted() {
        FlutterHost host = new FlutterHost().attach(true);
        FlutterHost.Reply reply = host.invoke("m3sdk", "initPlugin", null);
        assertTrue(reply.done);
        assertNull(reply.errorCode);
        // A method name the plugin does not handle answers notImplemented rather than an error.
        assertTrue(host.invoke("m3sdk", "shutdown", null).notImplemented);
    }

    @Test
    public void initPluginRequestsMissingPermissionsAndRepliesWithTheAnswer() {
        FlutterHost host = new FlutterHost().attach(false);
        FlutterHost.Reply denied = host.invoke("m3sdk", "initPlugin", null);
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(0x463, request.requestCode);
        assertArrayEquals(FlutterHost.PERMISSIONS, request.requestedPermissions);
        // With permissions missing, the reply stays pending until the activity binding delivers
        // the answer.
        assertFalse(denied.done);
        host.activityBinding.onRequestPermissionsResult(0x463, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("permission-failed", denied.errorCode);

        FlutterHost.Reply granted = host.invoke("m3sdk", "initPlugin", null);
        // A single granted result completes the second request without an error code.
        host.activityBinding.onRequestPermissionsResult(0x463, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.done);
        assertNull(granted.errorCode);
    }

    @Test
    public void detachingAfterInitUnregistersEveryChannel() {
        FlutterHost host = new FlutterHost().attach(true);
        host.call("m3sdk", "initPlugin", null);
        for (String channel : CHANNELS) {
            assertTrue(channel, host.messenger.hasMethodCallHandler(channel));
        }
        host.plugin.onDetachedFromEngine(host.engineBinding);
        for (String channel : CHANNELS) {
            assertFalse(channel, host.messenger.hasMethodCallHandler(channel));
        }
    }
}
