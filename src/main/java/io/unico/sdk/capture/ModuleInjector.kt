package io.unico.sdk.capture

class ModuleInjector : DependencyModule {
    override fun inject() {
        ServiceLocator.register(Decoder::class) {
            Decoder(Deobfuscator(""))
        }
    }
}
