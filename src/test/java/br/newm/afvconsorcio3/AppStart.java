/*
 * Runs the app as a plain Java program. main packs its arguments into a system property and hands
 * the class to JUnit, whose one test reads them back, since JUnit gives a test no parameters. The
 * test splits each call into a module, a method and string arguments, and sends it through the
 * React context. It then lets the main looper run and prints the result together with state(). A
 * call that throws is printed as an error and the loop goes on to the next call.
 */
package br.newm.afvconsorcio3;

import android.app.Dialog;
import android.content.pm.ActivityInfo;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

/**
 * Starts the app under Robolectric: MainApplication, then MainActivity created and resumed with
 * its splash, then delivers each JavaScript call given on the command line, such as
 * {@code AppNativeModule.rsaEncrypt(some text)}, through the React Native stand-in's bridge, and
 * prints what each call handed back and the screen's state after it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // start() splits the calls again on semicolons, so an argument that itself holds a
        // semicolon becomes two calls.
        System.setProperty("app.calls", String.join(";", args));
        org.junit.runner.Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 when the test passed and 1 otherwise, so a calling script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ReactApplicationContext context = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactApplicationContext();
        System.out.println("started: " + activity.getMainComponentName() + ", " + state(activity));
        // With no arguments the property is empty, splitting gives one empty string, and the loop
        // skips it.
        for (String call : System.getProperty("app.calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            int open = call.indexOf('(');
            // Searching back from the parenthesis keeps dots inside the arguments out of the
            // split: for AppNativeModule.rsaEncrypt(some text), open is 26, dot is 15, module is
            // AppNativeModule and method is rsaEncrypt.
            int dot = call.lastIndexOf('.', open < 0 ? call.length() : open);
            String module = call.substring(0, dot);
            String method = call.substring(dot + 1, open < 0 ? call.length() : open);
            String inside = open < 0 ? "" : call.substring(open + 1, call.lastIndexOf(')'));
            // Arguments are split on commas without trimming and sent as strings, so "a, b" gives
            // "a" and " b" with its leading space.
            Object[] callArgs = inside.isEmpty() ? new Object[0] : inside.split(",");
            StringBuilder handedBack = new StringBuilder();
            try {
                context.callNativeMethod(module, method, callArgs,
                        values -> handedBack.append(Arrays.toString(values)));
            } catch (Exception e) {
                handedBack.append("error: ").append(e);
            }
            // Runs the tasks queued on the main looper, so that work the call posted there is done
            // before the state is printed.
            ShadowLooper.idleMainLooper();
            // "done" means the callback was never called and nothing was thrown.
            System.out.println(call + " -> " + (handedBack.length() == 0 ? "done" : handedBack)
                    + ", " + state(activity));
        }
    }

    private static String state(MainActivity activity) {
        Dialog splash = ShadowDialog.getLatestDialog();
        int orientation = activity.getRequestedOrientation();
        return "orientation=" + (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait"
                : orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "unset")
                + ", splash=" + (splash != null && splash.isShowing() ? "showing" : "hidden")
                + ", process=" + (ShadowProcess.wasKilled(android.os.Process.myPid()) ? "killed" : "running");
    }
}
