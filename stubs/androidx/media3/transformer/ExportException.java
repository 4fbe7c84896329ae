// Stand-in for Media3 (androidx.media3.transformer.ExportException, not served): an export failed.
package androidx.media3.transformer;

public final class ExportException extends Exception {

    ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
