/*
 * Base ITask that stores a priority (DEFAULT unless set) and a sequence number, and orders tasks
 * by them; run() is left to subclasses.
 */
package com.quatalio.mposusdk.priority;

public abstract class BasicTask implements ITask {
    /**
     * 优先级
     */
    private Priority priority = Priority.DEFAULT;

    /**
     * 序列号（FIFO用）
     */
    private int sequence;

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * @return 当前队列号（FIFO用）
     */
    @Override
    public int getSequence() {
        return sequence;
    }

    /**
     * @param priority 优先级
     */
    @Override
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public void setSequence(int sequenceNumber) {
        this.sequence = sequenceNumber;
    }

    /**
     * <pre>
     *   FIFO依赖此接口做比较
     *   NOTE:默认为FIFO队列，如自定义比较方法修改此处
     * </pre>
     *
     * @param another 另一个task
     * @return 比较值
     */
    @Override
    public int compareTo(ITask another) {
        final Priority me = this.getPriority();
        final Priority it = another.getPriority();
        // A negative result puts this task first. The higher ordinal wins: this HIGH (2) against
        // LOW (0) gives 0 - 2 = -2. With equal priority the lower sequence goes first: 3 against 5
        // gives -2, which keeps FIFO order.
        return me == it ? this.getSequence() - another.getSequence() : it.ordinal() - me.ordinal();
    }
}
