// Stand-in for CameraX's Identifier (androidx.camera.core.impl.Identifier, not served), under the
// shrunk name the code uses: a value that names a camera filter; two are equal when their values are.
package androidx.camera.core.impl;

public final class b1_2 {

    private final Object value;

    private b1_2(Object value) {
        this.value = value;
    }

    public static b1_2 create(Object value) {
        return new b1_2(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof b1_2 && ((b1_2) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
