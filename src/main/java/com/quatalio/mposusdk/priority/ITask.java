/*
 * Contract for a runnable, comparable task that carries a priority and a sequence number.
 */
package com.quatalio.mposusdk.priority;

public interface ITask
        extends Comparable<ITask> {
    void run();

    void setSequence(int number);

    Priority getPriority();

    void setPriority(Priority priority);

    int getSequence();
}
