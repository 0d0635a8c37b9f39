/*
 * Closes streams and other Closeable resources without letting an IOException escape, for cleanup
 * paths where a failed close should not interrupt the caller.
 */
package com.android.custom.dianchang.util;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableUtils {
    private CloseableUtils() {
    }

    /** Closes quietly; null is ignored. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
