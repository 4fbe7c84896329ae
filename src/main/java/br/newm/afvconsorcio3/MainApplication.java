package br.newm.afvconsorcio3;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.d_2;
import com.facebook.react.o_2;
import com.facebook.react.u_2;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements o_2 {

  private final u_2 reactNativeHost =
      new d_2(this) {
        @Override
        protected List<ReactPackage> i() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new com.facebook.react.PackageList(this).getPackages();
          // Packages that are not in the generated list are added manually here.
          packages.add(new AppPackage());
          packages.add(new u9.a_2());
          return packages;
        }

        @Override
        protected String f() {
          // Returns the fixed string "index".
          return "index";
        }

        @Override
        public boolean o() {
          return false;
        }

        @Override
        protected boolean q() {
          return false;
        }
      };

  /**
   * Instance of the {@link u_2} that should be used by this application.
   */
  @Override
  public u_2 a() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs once per process, after the base Application is set up.
    SoLoader.init(this, false);
  }
}
