// Stand-in for React Native: ReactActivity. It hands its lifecycle to its delegate.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class l_2 extends Activity {

    private m_2 delegate;

    /** The name of the main component registered from JavaScript. */
    protected String j() {
        return null;
    }

    protected m_2 i() {
        return new m_2(this, j());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = i();
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onPause() {
        delegate.onPause();
        super.onPause();
    }
}
