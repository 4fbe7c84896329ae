// Stand-in for the R class of androidx.constraintlayout (constraintlayout 2.0.4), which an Android
// build generates from the library's resources. This build's aapt cannot compile those resources
// (build/android-resources.sh skips them), so no such R is generated. ConstraintLayout and its
// LayoutParams read their attribute set through R.styleable.ConstraintLayout_Layout; here it names
// no attributes, so a ConstraintLayout inflated from a layout takes its defaults.
package androidx.constraintlayout.widget;

public final class R {

    private R() {
    }

    public static final class styleable {

        private styleable() {
        }

        public static int[] ConstraintLayout_Layout = {};
    }
}
