package com.dorvalia.comment.cache;

import android.content.Context;

import java.io.File;

public class DiskCache {
    private File cacheDir;

    public DiskCache(Context context) {
        // Find the dir to save cached images
        cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        // The file is named by the url's hash code
        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        return f;
    }
}
