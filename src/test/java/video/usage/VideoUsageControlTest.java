/*
 * Runs ten increments on the executor handed to VideoUsageControl and checks the count, then
 * checks that resetDirectly sets the counter to zero.
 */
package video.usage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoUsageControlTest {
    @Test
    public void resetDirectlySetsTheCounterBackToZero() throws InterruptedException {
        ExecutorService executor = Executors.newFixedThreadPool(2);
        VideoUsageControl control = new VideoUsageControl(executor);
        for (int i = 0; i < 10; i++) {
            control.executor.execute(control.videoUsage::incrementAndGet);
        }
        // Shutting down and waiting makes sure all ten increments have finished before the count
        // is read.
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        assertEquals(10, control.videoUsage.get());
        control.resetDirectly();
        assertEquals(0, control.videoUsage.get());
    }
}
