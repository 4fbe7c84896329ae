/*
 * Supplies SentryOptions; the default implementation returns a new SentryOptions with the
 * library's default settings on each create call.
 */
package io.unico.sdk.capture;

import io.sentry.SentryOptions;

public interface InstanceProvider {
    final class DefaultInstanceProvider implements InstanceProvider {

        @Override
        public SentryOptions create() {
            return new SentryOptions();
        }
    }

    SentryOptions create();
}
