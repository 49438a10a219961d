package com.galtenor.kxqp.utils;

/**
 * Told when a component's worker thread starts and ends its job.
 */
public interface TaskListener {
    void onTaskStart(Thread thread);

    void onTaskEnd(Thread thread);
}
