/*
 * Declares getters for two e_2 values, one named for IO work and one for main work.
 */
package com.dorvalia.repository;

import rx.e_2;

public interface SchedulerProvider {

    e_2 getIoScheduler();

    e_2 getMainScheduler();
}
