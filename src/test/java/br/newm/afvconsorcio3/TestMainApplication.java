package br.newm.afvconsorcio3;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric takes this class in place of MainApplication: the same start, with SoLoader in its
 * test mode, since the JVM host has no native library folder for SoLoader to read.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
