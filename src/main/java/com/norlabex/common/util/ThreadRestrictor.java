package com.norlabex.common.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Lets one thread at a time through the section between beginRestriction() and
 * endRestriction(); other threads wait in beginRestriction().
 */
public class ThreadRestrictor {

    private static final ReentrantLock lock = new ReentrantLock();

    public static void beginRestriction() {
        lock.lock();
    }

    public static void endRestriction() {
        lock.unlock();
    }
}
