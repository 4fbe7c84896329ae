package io.unico.sdk.capture;

import io.sentry.t4_2;

public interface InstanceProvider {
    final class DefaultInstanceProvider implements InstanceProvider {

        @Override
        public t4_2 create() {
            return new t4_2();
        }
    }

    t4_2 create();
}
