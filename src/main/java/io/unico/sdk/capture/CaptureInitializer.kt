package io.unico.sdk.capture

class CaptureInitializer private constructor(private val moduleKey: String) {

    private val listener: CaptureListener by lazy(ListenerFactory)

    init {
        // Registra os módulos da captura antes de resolver o listener.
        ServiceLocator.loadModules(listOf(CaptureModule.createModule(moduleKey)))

        listener.initialize()
    }

    companion object {
        @Volatile
        private var instance: CaptureInitializer? = null

        fun getInstance(moduleKey: String): CaptureInitializer =

            // Primeira checagem fora de synchronized, barata para o caso já inicializado.
            instance
                ?: synchronized(this) {

                    // Segunda checagem dentro do bloco: duas threads podem passar
                    // juntas pela primeira checagem.
                    instance ?: CaptureInitializer(moduleKey).apply { instance = this }
                }
    }
}
