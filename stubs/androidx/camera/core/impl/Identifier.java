// Stand-in for CameraX's Identifier (androidx.camera.core.impl.Identifier, not served): a value
// that names a camera filter; two are equal when their values are.
package androidx.camera.core.impl;

public final class Identifier {

    private final Object value;

    private Identifier(Object value) {
        this.value = value;
    }

    public static Identifier create(Object value) {
        return new Identifier(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier && ((Identifier) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
