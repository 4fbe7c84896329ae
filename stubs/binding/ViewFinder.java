// Stand-in for androidx.viewbinding.ViewBindings (androidx.viewbinding:viewbinding, not served here),
// under the shrunk name the code uses: finds a child view by id for the generated view bindings.
package binding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewFinder {

    private ViewFinder() {
    }

    /** Like ViewBindings.findChildViewById: the view with this id among the root's descendants, or null. */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
