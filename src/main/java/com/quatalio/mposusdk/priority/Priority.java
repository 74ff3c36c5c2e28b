/*
 * Declaration order matters: BasicTask.compareTo ranks by ordinal, so later constants run first.
 */
package com.quatalio.mposusdk.priority;

public enum Priority {
    LOW,
    DEFAULT,
    HIGH,
    /**
     * 立即执行
     */
    Immediately;
}
