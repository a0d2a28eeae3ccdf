/*
 * Tests for IoUtils.closeSuppressed(resource, cause). The resource is always closed. With no
 * cause, a close failure is thrown unchanged. With a cause, the failure is added to the cause's
 * suppressed list instead. A null resource does nothing.
 */
package io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.Closeable;
import java.io.IOException;

import org.junit.Test;

public class IoUtilsTest {

    /**
     * One shared IOException instance, so assertSame can prove that the exact exception thrown by
     * close is the one seen.
     */
    private final IOException closeFailure = new IOException("close");
    private final Closeable failing = () -> {
        throw closeFailure;
    };

    @Test
    public void closesWithoutCause() throws IOException {
        // A one-element array lets the lambda record the close.
        final boolean[] closed = {false};
        IoUtils.closeSuppressed(() -> closed[0] = true, null);
        assertTrue(closed[0]);
    }

    @Test
    public void closeFailureWithoutCausePropagates() {
        assertSame(closeFailure, assertThrows(IOException.class, () -> IoUtils.closeSuppressed(failing, null)));
    }

    @Test
    public void closeFailureWithCauseIsSuppressedOntoCause() throws IOException {
        Throwable cause = new IllegalStateException("body");
        IoUtils.closeSuppressed(failing, cause);
        // Nothing is thrown here, and the cause gains exactly one suppressed exception: the close
        // failure.
        assertArrayEquals(new Throwable[] {closeFailure}, cause.getSuppressed());
    }

    @Test
    public void nullResourceIsIgnored() throws IOException {
        IoUtils.closeSuppressed(null, null);
        IoUtils.closeSuppressed(null, new Exception());
    }
}
