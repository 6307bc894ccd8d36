/*
 * Supplies the channel list from a file. DvbPlayerManager first reloads its channels from the
 * file, then its current list is emitted as one List. The singleton is created under a class lock.
 */
package com.dorvalia.api.cache;

import android.util.Log;

import melrarix.hyperplayer.DvbPlayerManager;

import java.util.List;

import rx.Observable;

import com.dorvalia.channel2.Channel;
import com.dorvalia.api2.ChannelSource;

/**
 * 处理文件中的数据
 * 1. 获取缓存中的数据
 */
public class FileChannelSource implements ChannelSource {
    private static FileChannelSource instance;

    private FileChannelSource() {

    }

    public static FileChannelSource getInstance() {
        synchronized (FileChannelSource.class){
            if (instance == null) {
                instance = new FileChannelSource();
            }
        }
        return instance;
    }

    @Override
    public Observable<List<Channel>> loadChannels() {
        Log.d("ChannelFileSource", "getAll: ");
        // The reload and getAll run when loadChannels is called, not when the Observable is
        // subscribed. The list is iterated only on subscription, and toList re-emits its elements
        // as one new List.
        DvbPlayerManager.getInstance().loadChannelFromFile();

        return Observable.from(DvbPlayerManager.getInstance().getAll()).toList();
    }
}
