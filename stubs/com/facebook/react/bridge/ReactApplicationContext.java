// Stand-in for React Native: the React context. It holds the native modules by name and the
// current activity, and carries JavaScript's calls to the modules' @ReactMethod methods.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {

    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onHostPause(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    /**
     * A call from JavaScript: runs the named module's @ReactMethod of that name with the given
     * arguments. A method whose last parameter is a Callback or a Promise gets one that hands its
     * result to {@code result}: a promise's value as (value), its error as (code, message).
     */
    public void callNativeMethod(String moduleName, String methodName, Object[] args,
            Callback result) throws Exception {
        NativeModule module = nativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (!method.isAnnotationPresent(ReactMethod.class) || !method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = args;
            if (types.length == args.length + 1) {
                values = Arrays.copyOf(args, types.length, Object[].class);
                Class<?> last = types[types.length - 1];
                if (last == Promise.class) {
                    values[args.length] = new PromiseImpl(result, result);
                } else if (last == Callback.class) {
                    values[args.length] = result;
                } else {
                    continue;
                }
            } else if (types.length != args.length) {
                continue;
            }
            try {
                method.invoke(module, values);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Exception) {
                    throw (Exception) e.getCause();
                }
                throw (Error) e.getCause();
            }
            return;
        }
        throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
    }
}
