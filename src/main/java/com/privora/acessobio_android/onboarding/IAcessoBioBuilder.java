/*
 * Fluent contract for configuring a capture session. Each setter returns the builder so calls can
 * be chained: locale, smart frame, auto capture, session timeout, environment, theme and origin.
 * build() ends the chain with a UnicoCheckCamera, which is then used to prepare the cameras.
 */
package com.privora.acessobio_android.onboarding;

import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera;
import com.privora.acessobio_android.onboarding.models.Environment;
import com.privora.acessobio_android.onboarding.types.OriginType;

public interface IAcessoBioBuilder {

    IAcessoBioBuilder setLocale(LocaleTypes langOptions);

    IAcessoBioBuilder setSmartFrame(boolean enable);

    IAcessoBioBuilder setAutoCapture(boolean enable);

    IAcessoBioBuilder setTimeoutSession(double valueTimeout);

    IAcessoBioBuilder setEnvironment(Environment environment);

    IAcessoBioBuilder setTheme(IAcessoBioTheme theme);

    IAcessoBioBuilder setOrigin(OriginType originType, String originName);

    UnicoCheckCamera build();
}
