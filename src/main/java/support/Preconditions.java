/*
 * Static argument and null checks that throw at once: checkArgument raises
 * IllegalArgumentException on false, and checkNotNull raises NullPointerException on null or
 * otherwise returns the reference so it can be used inline.
 */
package support;

public final class Preconditions {
    /**
     * The constructor throws, so the class cannot be instantiated even by reflection.
     */
    private Preconditions() {
        throw new AssertionError("SupportPreconditions is Uninstantiable.");
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        } else {
            return reference;
        }
    }
}
