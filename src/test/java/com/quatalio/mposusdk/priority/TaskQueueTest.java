/*
 * Checks TaskQueue ordering and failure handling with a single executor thread, using latches to
 * hold the queue and to wait for the tasks. Tasks are BasicTask instances whose priority is set
 * before they are added.
 */
package com.quatalio.mposusdk.priority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TaskQueueTest {
    /**
     * Wraps a Runnable as a BasicTask with the given priority.
     */
    private static BasicTask task(Priority priority, Runnable body) {
        BasicTask task = new BasicTask() {
            @Override
            public void run() {
                body.run();
            }
        };
        task.setPriority(priority);
        return task;
    }

    @Test
    public void highRunsBeforeDefaultQueuedEarlierAndOnePriorityKeepsItsOrder() throws InterruptedException {
        TaskQueue queue = new TaskQueue(1);
        queue.start();
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(4);
        List<String> order = new CopyOnWriteArrayList<>();
        // The first task holds the only executor so that the rest wait in the queue together.
        queue.add(task(Priority.DEFAULT, () -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }));
        for (String name : new String[]{"a", "b", "c"}) {
            queue.add(task(Priority.DEFAULT, () -> {
                order.add(name);
                done.countDown();
            }));
        }
        // Added last, yet expected to run first once the gate opens.
        queue.add(task(Priority.HIGH, () -> {
            order.add("high");
            done.countDown();
        }));
        gate.countDown();
        // The wait's result is not checked; a task that never ran shows up as a shorter order
        // list.
        done.await(5, TimeUnit.SECONDS);
        // HIGH goes ahead of DEFAULT tasks queued before it, and the three DEFAULT tasks keep the
        // order they were added in.
        assertEquals(Arrays.asList("high", "a", "b", "c"), order);
    }

    @Test
    public void aTaskThatThrowsLeavesTheLaterTasksToRun() throws InterruptedException {
        TaskQueue queue = new TaskQueue(1);
        queue.start();
        CountDownLatch ran = new CountDownLatch(1);
        queue.add(task(Priority.DEFAULT, () -> {
            throw new IllegalStateException("the task fails");
        }));
        queue.add(task(Priority.DEFAULT, ran::countDown));
        // The second task must still run after the first one throws, so the worker thread survives
        // the exception.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
