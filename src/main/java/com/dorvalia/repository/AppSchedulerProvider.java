/*
 * Single shared SchedulerProvider whose getters return the results of rx.e.a_2.a() and
 * rx.a.b.a_2.a(); the private constructor leaves getInstance as the only way to obtain it.
 */
package com.dorvalia.repository;

import rx.e_2;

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
    public e_2 getIoScheduler() {
        return rx.e.a_2.a();
    }

    @Override
    public e_2 getMainScheduler() {
        return rx.a.b.a_2.a();
    }
}
