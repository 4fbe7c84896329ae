package io.unico.sdk.capture

/**
 * The module [RecordServiceFacade] loads. Its registrations of the five services are not in this
 * copy, so it registers nothing and their providers report the missing service.
 */
class RecordServiceModule : SecurityModule {
    override fun inject() {
    }
}
