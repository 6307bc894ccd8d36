/*
 * Declares getters for two Scheduler values, one named for IO work and one for main work.
 */
package com.dorvalia.repository;

import rx.Scheduler;

public interface SchedulerProvider {

    Scheduler getIoScheduler();

    Scheduler getMainScheduler();
}
