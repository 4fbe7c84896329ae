// Stand-in for Media3 (androidx.media3.common.Effect, not served): a video effect.
package androidx.media3.common;

public interface Effect {
}
