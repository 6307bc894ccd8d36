/*
 * Static factory methods that hand callers shared singletons: a ChannelRepository built from a
 * device-backed source and a file-backed source, and the app-wide SchedulerProvider.
 */
package com.dorvalia.base;

import android.content.Context;

import com.dorvalia.api2.ChannelRepository;
import com.dorvalia.api.config.DeviceChannelSource;
import com.dorvalia.api.cache.FileChannelSource;
import com.dorvalia.repository.AppSchedulerProvider;
import com.dorvalia.repository.SchedulerProvider;

public class ApiFactory {

    public static ChannelRepository createApi(Context context) {
        // The context is only null-checked and never passed on; a null one throws before any
        // singleton is fetched.
        com.google.common.base.Preconditions.checkNotNull(context);
        return ChannelRepository.getInstance(DeviceChannelSource.getInstance(),
                FileChannelSource.getInstance());
    }

    public static SchedulerProvider createRepository() {
        return AppSchedulerProvider.getInstance();
    }


}
