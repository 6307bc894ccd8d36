/*
 * Supplies the channel list read from the device: DvbPlayerManager reloads from the device, and
 * its current list is emitted as one List. The singleton is created under a class lock.
 */
package com.dorvalia.api.config;

import android.util.Log;

import melrarix.hyperplayer.DvbPlayerManager;

import java.util.List;

import rx.Observable;

import com.dorvalia.channel2.Channel;
import com.dorvalia.api2.ChannelSource;

public class DeviceChannelSource implements ChannelSource {
    private static DeviceChannelSource instance;

    private DeviceChannelSource() {

    }

    public static DeviceChannelSource getInstance() {
        synchronized (DeviceChannelSource.class){
            if (instance == null) {
                instance = new DeviceChannelSource();
            }
        }

        return instance;
    }

    @Override
    public Observable<List<Channel>> loadChannels() {
        // Loading happens when loadChannels is called, before any subscription; getAll must return
        // a non-null list, because size() is logged.
        DvbPlayerManager.getInstance().loadChannelFromDevice();
        List<Channel> all = DvbPlayerManager.getInstance().getAll();
        Log.d("ChannelDeviceSource", "getAll: " + all.size());
        return Observable.from(all).toList();
    }
}
