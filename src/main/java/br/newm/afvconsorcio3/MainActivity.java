package br.newm.afvconsorcio3;

import android.os.Bundle;

import br.newm.afvconsorcio3.yamaha.R;

import com.facebook.react.defaults.b_2;
import com.facebook.react.defaults.c_2;
import com.facebook.react.l_2;
import com.facebook.react.m_2;

public class MainActivity extends l_2 {
  /**
   * Returns the name of the main component registered from JavaScript.
   */
  @Override
  protected String j() {
    // Must equal the name the JavaScript side registers, or nothing renders.
    return "AFVConsorcioPadraoMobile";
  }

  /**
   * Returns the instance of the {@link m_2} for this activity.
   */
  @Override
  protected m_2 i() {
    return new c_2(this, j(), b_2.b(), b_2.a());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null means saved state is never restored into the React views after a recreate.
    super.onCreate(null);
    // Applied after super.onCreate and before the splash, so the splash uses this theme.
    setTheme(R.style.AppTheme);
    SplashScreenHelper.showSplash(this);
  }
}
