/*
 * A static accessor that takes an IAcessoBioTheme and yields a theme value as an untyped Object.
 */
package com.privora.acessobio_android.onboarding;

public final class AcessoBioThemeValues {

    public static Object getThemeValue(IAcessoBioTheme instance) {
        return null;
    }

}
