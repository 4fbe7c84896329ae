// Stand-in for Media3 (androidx.media3.transformer.DefaultMuxer, not served): the muxer that
// writes the export's output; its factory takes the longest gap allowed between samples.
package androidx.media3.transformer;

public final class DefaultMuxer {

    private DefaultMuxer() {
    }

    public static final class Factory {
        final long maxDelayBetweenSamplesMs;

        public Factory(long maxDelayBetweenSamplesMs) {
            this.maxDelayBetweenSamplesMs = maxDelayBetweenSamplesMs;
        }
    }
}
