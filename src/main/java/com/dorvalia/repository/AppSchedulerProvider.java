/*
 * Single shared SchedulerProvider whose getters return Schedulers.io() and
 * AndroidSchedulers.mainThread(); the private constructor leaves getInstance as the only way to obtain it.
 */
package com.dorvalia.repository;

import rx.Scheduler;

public class AppSchedulerProvider implements SchedulerProvider {

    private AppSchedulerProvider(){}

    private static AppSchedulerProvider instance;

    /**
     * Synchronized, so concurrent first calls create only one instance, built lazily on the first
     * call.
     */
    public static synchronized AppSchedulerProvider getInstance(){

        if(instance == null){
            instance = new AppSchedulerProvider();
        }

        return instance;
    }

    @Override
    public Scheduler getIoScheduler() {
        return rx.schedulers.Schedulers.io();
    }

    @Override
    public Scheduler getMainScheduler() {
        return rx.android.schedulers.AndroidSchedulers.mainThread();
    }
}
