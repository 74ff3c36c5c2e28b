package com.quatalio.mposusdk.priority;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Feeds its TaskExecutor threads from one priority queue, so BasicTask.compareTo decides the order.
 */
public class TaskQueue {
    /**
     * Unbounded and ordered by the tasks' compareTo, so add never blocks.
     */
    private final BlockingQueue<ITask> taskQueue = new PriorityBlockingQueue<>();
    private final TaskExecutor[] taskExecutors;
    private final AtomicInteger sequence = new AtomicInteger();

    /**
     * size is the number of executor threads; none runs until start.
     */
    public TaskQueue(int size) {
        taskExecutors = new TaskExecutor[size];
    }

    public void start() {
        for (int i = 0; i < taskExecutors.length; i++) {
            taskExecutors[i] = new TaskExecutor(taskQueue);
            taskExecutors[i].start();
        }
    }

    /**
     * @return the sequence number given to the task, or -1 when it is refused
     */
    public int add(ITask task) {
        // Numbers start at 1 and are set before the offer, so the task is queued with its number
        // in place.
        int number = sequence.incrementAndGet();
        task.setSequence(number);
        return taskQueue.offer(task) ? number : -1;
    }
}
