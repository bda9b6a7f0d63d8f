// Stand-in for the Reservoir library (com.anupcowkur:reservoir), which is not served: a disk cache
// of Gson-serialised objects, one file per key, with only the calls the app makes.
package com.anupcowkur.reservoir;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

public class Reservoir {

    private static final Gson GSON = new Gson();
    private static File cacheDir;
    private static long maxSize;

    /**
     * Opens the cache in the app's cache directory. Entries past maxSizeBytes are dropped, oldest
     * first, on the next put.
     */
    public static synchronized void init(Context context, long maxSizeBytes) throws Exception {
        File dir = new File(context.getCacheDir(), "reservoir");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        cacheDir = dir;
        maxSize = maxSizeBytes;
    }

    public static synchronized void put(String key, Object object) throws Exception {
        File file = fileFor(key);
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            GSON.toJson(object, writer);
        } finally {
            writer.close();
        }
        trim(file);
    }

    public static synchronized boolean contains(String key) throws Exception {
        return fileFor(key).isFile();
    }

    public static synchronized <T> T get(String key, Class<T> classOfT) throws Exception {
        File file = fileFor(key);
        if (!file.isFile()) {
            throw new IOException("no entry for " + key);
        }
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return GSON.fromJson(reader, classOfT);
        } finally {
            reader.close();
        }
    }

    private static File fileFor(String key) throws Exception {
        if (cacheDir == null) {
            throw new IllegalStateException("Reservoir.init was not called");
        }
        return new File(cacheDir, URLEncoder.encode(key, "UTF-8"));
    }

    /**
     * Entries are aged by last write time, so reading an entry does not keep it, unlike the
     * library's DiskLruCache-backed cache, which evicts the least recently used entry.
     */
    private static void trim(File keep) {
        File[] files = cacheDir.listFiles();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxSize; i++) {
            if (!files[i].equals(keep)) {
                total -= files[i].length();
                files[i].delete();
            }
        }
    }
}
