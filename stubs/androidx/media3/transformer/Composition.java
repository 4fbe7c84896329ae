// Stand-in for Media3 (androidx.media3.transformer.Composition, not served): what an export
// renders; here the one edited media item that Transformer.start was given.
package androidx.media3.transformer;

public final class Composition {

    public final EditedMediaItem item;

    Composition(EditedMediaItem item) {
        this.item = item;
    }
}
