package br.newm.afvconsorcio3;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** UnicoCheckModule's capture, called from JavaScript, runs into the SDK and settles its promise. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnicoCheckModuleTest {

    @Test
    public void takeSelfieRejectsWithTheErrorWhereTheSdkStops() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.addNativeModule(new UnicoCheckModule(context));
        List<Object> handedBack = new ArrayList<>();

        context.callNativeMethod("UnicoCheckModule", "takeSelfie", new Object[0],
                values -> handedBack.addAll(List.of(values)));
        ShadowLooper.idleMainLooper();

        // Rejected as (code, message): loading the SDK's core (UnicoCheckLoader.load) needs a
        // hidden name, which this copy cannot read.
        assertEquals(List.of("E_SDK", "IllegalStateException: hidden name: not readable in this copy"),
                handedBack);
    }
}
