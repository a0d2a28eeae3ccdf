package io;

import java.io.Closeable;
import java.io.IOException;


public final class IoUtils {

    // Closes the resource; if a cause is given, a failure while closing is attached to it as suppressed.
    public static final void closeSuppressed(final Closeable resource, final Throwable cause)
            throws IOException {
        // A null resource is a no-op.
        if (resource != null) {
            if (cause == null) {
                resource.close();
            } else {
                // Catches every Throwable, so when a cause is given this method never throws from
                // close.
                try {
                    resource.close();
                } catch (Throwable suppressor) {
                    cause.addSuppressed(suppressor);
                }
            }
        }
    }
}
