/*
 * Creates the React Native host, which loads the index JS entry with developer support and the new
 * architecture both off. It initialises SoLoader at startup. The host's package list is the
 * autolinked list plus this app's own package and one more added by hand.
 */
package br.newm.afvconsorcio3;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Built once per application instance; getReactNativeHost returns this same host every time.
   */
  private final ReactNativeHost reactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new com.facebook.react.PackageList(this).getPackages();
          // Packages that are not in the generated list are added manually here.
          packages.add(new AppPackage());
          packages.add(new u9.a_2());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
          // With developer support off there is no dev menu or packager connection, so the JS
          // bundle must be shipped inside the app.
          return false;
        }

        @Override
        protected boolean isNewArchEnabled() {
          return false;
        }
      };

  /**
   * Instance of the {@link ReactNativeHost} that should be used by this application.
   */
  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before React Native loads any native library, which is why it is called at
    // application start.
    SoLoader.init(this, false);
  }
}
