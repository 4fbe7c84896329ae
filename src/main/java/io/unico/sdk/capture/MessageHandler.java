/*
 * Takes requests and configuration, and sends payloads, optionally with a completion callback, or
 * an index with an id.
 */
package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface MessageHandler {
    void handle(MessageRequest name);

    void configure(MessageConfig name);

    void send(MessagePayload name, Function0<Unit> onComplete);

    void send(MessagePayload name);

    void send(int metadataIndex, String userId);
}
