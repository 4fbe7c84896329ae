// Stand-in for Media3 (androidx.media3.transformer.ExportResult, not served): what an export
// wrote; fileSizeBytes is the output's size, or -1 when nothing was written.
package androidx.media3.transformer;

public final class ExportResult {

    public final long fileSizeBytes;

    ExportResult(long fileSizeBytes) {
        this.fileSizeBytes = fileSizeBytes;
    }
}
