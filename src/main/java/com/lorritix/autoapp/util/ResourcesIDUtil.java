package com.lorritix.autoapp.util;

import java.util.concurrent.atomic.AtomicInteger;

public class ResourcesIDUtil {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * A view id that clashes with no aapt id (those start at 0x7f000000), as View.generateViewId
     * gives from API 17 on.
     */
    public static int generateViewId() {
        for (;;) {
            int result = nextId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (nextId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
