/*
 * Hosts the React Native root component and puts up the splash dialog as soon as the activity is
 * created. JavaScript later hides it through the SplashScreen module.
 */
package br.newm.afvconsorcio3;

import android.os.Bundle;

import br.newm.afvconsorcio3.yamaha.R;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

public class MainActivity extends ReactActivity {
  /**
   * Returns the name of the main component registered from JavaScript.
   */
  @Override
  protected String getMainComponentName() {
    return "AFVConsorcioPadraoMobile";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate} for this activity.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // The Fabric and concurrent-rendering flags come from the library's defaults entry point
    // rather than being fixed here.
    return new DefaultReactActivityDelegate(this, getMainComponentName(),
        DefaultNewArchitectureEntryPoint.getFabricEnabled(),
        DefaultNewArchitectureEntryPoint.getConcurrentReactEnabled());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null instead of savedInstanceState means saved state is not restored, so a recreated
    // activity starts fresh.
    super.onCreate(null);
    setTheme(R.style.AppTheme);
    // Shown after the theme is set, and left showing until a hide call arrives.
    SplashScreenHelper.showSplash(this);
  }
}
