// Stand-in for Media3 (androidx.media3.common.audio.AudioProcessor, not served): an audio effect.
// The code passes none.
package androidx.media3.common.audio;

public interface AudioProcessor {
}
