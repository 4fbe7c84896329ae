// Stand-in for CameraX (androidx.camera.view.PreviewView, not served): the view that shows the
// camera preview. The stand-in camera's frames are plain grey, so while a preview streams to it
// the view shows that grey; otherwise it is black.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

    private static final int FRAME_COLOR = Color.rgb(128, 128, 128);

    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
        @Override
        public void onSurfaceRequested(Size resolution) {
            post(() -> setBackgroundColor(FRAME_COLOR));
        }

        @Override
        public void onSurfaceReleased() {
            post(() -> setBackgroundColor(Color.BLACK));
        }
    };

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
