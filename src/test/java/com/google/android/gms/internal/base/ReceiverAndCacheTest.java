/*
 * Tests three helpers: zao registering a broadcast receiver, zan choosing by API level, and zam as
 * a map capped at ten entries. The receiver test sends a real broadcast and idles the main looper,
 * and then reads the registration flags from the shadow application. The API-level test rewrites
 * Build.VERSION.SDK_INT through reflection and puts it back afterwards.
 */
package com.google.android.gms.internal.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReceiverAndCacheTest {
    @Test
    public void zaoRegistersAnExportedReceiverThatGetsBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        // zao.zaa registers the receiver itself; the test later finds that registration to read
        // its flags.
        zao.zaa(app, receiver, new IntentFilter("test.PING"));
        app.sendBroadcast(new Intent("test.PING"));
        // Broadcasts are delivered on the main looper, so it is idled before the received intents
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // The registration is matched by identity among all registered receivers, and its flags
        // must be exactly RECEIVER_EXPORTED.
        assertEquals(Context.RECEIVER_EXPORTED, shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver == receiver).findFirst().get().flags);
    }

    @Test
    public void zanTakesExportFlagsFromApi33On() {
        // SDK_INT is static and shared by every later test in the JVM, so its value is saved here
        // and put back at the end.
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API 32, one below TIRAMISU (API 33), so the pair of checks brackets the switch
        // point from both sides.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        assertFalse(zan.zaa());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.TIRAMISU);
        assertTrue(zan.zaa());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void zamKeepsOnlyTheTenNewestEntries() {
        zam cache = new zam();
        // i runs from 0 to 10 inclusive, which puts eleven entries, one more than the cap of ten,
        // so key 0 is the one expected to go.
        for (int i = 0; i <= 10; i++) {
            cache.put(i, "v" + i);
        }
        assertEquals(10, cache.size());
        assertNull(cache.get(0));
        assertEquals("v10", cache.get(10));
    }
}
