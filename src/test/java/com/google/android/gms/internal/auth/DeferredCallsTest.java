/*
 * Checks how zzq and zzt settle a TaskCompletionSource when each is run against a client built by
 * zzv and bound to an AuthServiceStandIn. The Status that the bound service answers with is the
 * only input that changes between tests: Status(0) is expected to complete the task, and Status(8)
 * to fail it. Each test builds and connects a fresh client before calling accept.
 */
package com.google.android.gms.internal.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.google.android.gms.auth.AccountChangeEventsResponse;
import com.google.android.gms.auth.AuthServiceStandIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeferredCallsTest {
    /** Builds a client through zzv and connects it to a stand-in service answering with status. */
    private static Object connectedClient(Status status) {
        Application app = RuntimeEnvironment.getApplication();
        // Registering the service for this ComponentName means the client's bind reaches the
        // AuthServiceStandIn carrying the given status.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AuthService"), new AuthServiceStandIn(status));
        zzi client = (zzi) new zzv().buildClient(app, Looper.getMainLooper(), null, null, null, null);
        client.connect();
        // connect only queues the bind, so the main looper is idled to deliver the service
        // connection before the client is handed to a test.
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    @Test
    public void zzqCompletesWithTheServiceAnswerOnSuccess() {
        TaskCompletionSource source = new TaskCompletionSource();
        // The account string given to zzq is expected back as the response's value, so the
        // argument has to travel to the service and the reply has to travel back into the task.
        new zzq(new zzab(), "user@example.com").accept(connectedClient(new Status(0)), source);
        assertEquals("user@example.com", ((AccountChangeEventsResponse) source.getTask().getResult()).value);
    }

    @Test
    public void zzqFailsCarryingTheStatusOnFailure() {
        Status failure = new Status(8);
        TaskCompletionSource source = new TaskCompletionSource();
        new zzq(new zzab(), "user@example.com").accept(connectedClient(failure), source);
        // assertSame requires the very Status instance given to the service, not just an equal
        // one, inside the ApiException.
        assertSame(failure, ((ApiException) source.getTask().getException()).getStatus());
    }

    @Test
    public void zztCompletesOnAStatusOnlyAnswer() {
        TaskCompletionSource source = new TaskCompletionSource();
        // zzt gets an answer that holds only a status, so a null result is what successful
        // completion looks like here.
        new zzt(new zzab(), new zzbw()).accept(connectedClient(new Status(0)), source);
        // getResult throws unless the task completed successfully.
        assertNull(source.getTask().getResult());
    }
}
