/*
 * Worker thread that repeatedly takes the next task from the queue given to its constructor and
 * runs it on this thread, one at a time, until quit is called. While the queue is empty, take
 * blocks; quit clears the flag and interrupts so that a blocked take wakes and the loop ends.
 */
package com.quatalio.mposusdk.priority;

import java.util.concurrent.BlockingQueue;

public class TaskExecutor extends Thread {
    private static final String TAG = "TPW-MUSDK-TaskExecutor";
    private BlockingQueue<ITask> taskQueue;
    private boolean isRunning = true;

    public TaskExecutor(BlockingQueue<ITask> queue) {
        this.taskQueue = queue;
    }

    public void quit() {
        isRunning = false;
        // Without the interrupt, a thread blocked in take would stay blocked until another task
        // arrived.
        interrupt();
    }

    @Override
    public void run() {
        while (isRunning) {
            ITask task;
            try {
                task = taskQueue.take();//阻塞
            } catch (InterruptedException e) {
                // An interrupt while still running is ignored and the loop takes again. After
                // quit, the interrupt flag is set again and the thread returns.
                if (!isRunning) {
                    interrupt();
                    return;
                }
                continue;
            }
            // A task that throws ends only itself; the thread goes on with the later tasks.
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            // Immediately 级任务执行后短暂休眠
            if (task.getPriority() == Priority.Immediately) {
                try {
                    // An interrupt during this sleep is only printed; the loop then checks
                    // isRunning, so a quit here still stops the thread.
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
