package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmClassMappingKt;

public interface CaptureController {
    void load();
    void setActive(boolean enabled);
    void render(ControllerState state);
    /**
     * This is a Kotlin suspend signature, so it returns either the text or the suspension marker.
     */
    Object fetchText(Continuation<? super String> continuation);
    void onEvent(ControllerEvent event);
    void clear();

    // The parts a host setup (HostSetupTask) reads from its controller. No controller of this copy holds
    // them, so each answers from the registry; HostSetupTask calls them through the static accessors.
    default Decryptor getDecryptionKey() { return part(Decryptor.class); }
    default String resolveHost(String hostInfo) { return part(AcessoBioConfigJsonHostInfo.class).resolveHost(hostInfo); }
    default HostValidator getHostValidator() { return part(HostValidator.class); }
    default HostSetupErrorListener getErrorListener() { return part(HostSetupErrorListener.class); }
    default AuthRepository getAuthRepository() { return part(AuthRepository.class); }
    default SessionStore getSessionStore() { return part(SessionStore.class); }
    default SessionMonitor getSessionMonitor() { return part(SessionMonitor.class); }
    default TokenStore getTokenStore() { return part(TokenStore.class); }
    /** A suspend call: returns Unit or the suspension marker. */
    default Object completeSetup(String host, String hostKey, Continuation<? super kotlin.Unit> continuation) {
        return part(SetupCompletion.class).complete(host, hostKey, continuation);
    }

    static Decryptor getDecryptionKey(CaptureController c) { return c.getDecryptionKey(); }
    static String resolveHost(CaptureController c, String hostInfo) { return c.resolveHost(hostInfo); }
    static HostValidator getHostValidator(CaptureController c) { return c.getHostValidator(); }
    static HostSetupErrorListener getErrorListener(CaptureController c) { return c.getErrorListener(); }
    static AuthRepository getAuthRepository(CaptureController c) { return c.getAuthRepository(); }
    static SessionStore getSessionStore(CaptureController c) { return c.getSessionStore(); }
    static SessionMonitor getSessionMonitor(CaptureController c) { return c.getSessionMonitor(); }
    static TokenStore getTokenStore(CaptureController c) { return c.getTokenStore(); }
    static Object completeSetup(CaptureController c, String host, String hostKey, Continuation<? super kotlin.Unit> continuation) {
        return c.completeSetup(host, hostKey, continuation);
    }

    /** The registered part of [type]; an IllegalStateException names the type where none is registered. */
    static <T> T part(Class<T> type) {
        T found = SecurityServicesProvider.get(JvmClassMappingKt.getKotlinClass(type));
        if (found == null) throw new IllegalStateException(type.getName() + " is not registered");
        return found;
    }
}
