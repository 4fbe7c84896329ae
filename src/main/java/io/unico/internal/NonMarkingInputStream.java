/*
 * Buffers reads from the wrapped stream like BufferedInputStream but reports markSupported as
 * false, so callers that check it will not rely on mark and reset.
 */
package io.unico.internal;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class NonMarkingInputStream extends BufferedInputStream {
    public NonMarkingInputStream(InputStream in) {
        super(in);
    }

    @Override // java.io.BufferedInputStream, java.io.FilterInputStream, java.io.InputStream
    public boolean markSupported() {
        return false;
    }
}
