package io.unico.sdk.capture

class ModuleInjector : Module {
    override fun inject() {
        Container.register(Decoder::class) {
            Decoder(Deobfuscator(""))
        }
    }
}
