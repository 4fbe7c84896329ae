package io.unico.sdk.capture

import android.content.Context
import com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto.Geolocation

import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus

import java.lang.reflect.Method

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Processa a sessão de captura da FaceTec.
 *
 * @param string             token usado para iniciar a sessão.
 * @param baseContext        contexto da aplicação.
 * @param key                objeto que recebe o ID do aplicativo e processa o resultado da sessão.
 * @param style              ID do aplicativo.
 * @param proxy              função que solicita o segredo usado na sessão.
 * @param _onError           função que trata possíveis erros.
 * @param onSuccess          função chamada com o estado informado pelo processamento.
 * @param processingFinished função executada após o processamento da sessão.
 * @param eventHandler       objeto usado para criar a requisição da captura.
 * @param uuid               identificador enviado no processamento.
 */
class FaceScanProcessor internal constructor(
    string: String,
    baseContext: Context,
    key: LivenessSettings,
    style: Int,
    proxy: suspend (EncryptionRequest) -> String?,
    _onError: (CaptureResult) -> Unit,
    onSuccess: (Boolean) -> Unit,
    processingFinished: (FaceTecSessionResult, GeolocationInfo) -> Unit,
    eventHandler: CaptureEventHandler,
    uuid: String,
    coroutineContext: CoroutineDispatcher = Dispatchers.IO
) :
    FaceTecFaceScanProcessor,
    CoroutineScope {
    private var sessionResult: FaceTecSessionResult? = null

    override val coroutineContext: CoroutineContext = coroutineContext

    /**
     * Contexto usado para iniciar a sessão.
     */
    private val context: Context = baseContext

    /**
     * Objeto que recebe o ID do aplicativo e processa o resultado da sessão.
     */
    private val apiKeys: LivenessSettings = key

    /**
     * ID da aplicação.
     */
    private val appId: Int = style

    /**
     * Função que solicita o segredo usado na sessão.
     */
    internal val createSecret: suspend (EncryptionRequest) -> String? = proxy

    /**
     * Função que trata erros.
     */
    internal val onError: (CaptureResult) -> Unit = _onError

    /**
     * Função chamada com o estado informado pelo processamento.
     */
    internal val onSuccess: (Boolean) -> Unit = onSuccess

    /**
     * Função executada após o processamento da sessão.
     */
    private val processingFinished: (FaceTecSessionResult, GeolocationInfo) -> Unit = processingFinished

    /**
     * Objeto usado para criar a requisição da captura.
     */
    internal val eventHandler: CaptureEventHandler = eventHandler

    /**
     * Identificador enviado no processamento.
     */
    private val clientId: String = uuid

    init {
        apiKeys.setAppId(appId)
        launchSession(string)
    }

    /**
     * Retorna o resultado da sessão.
     *
     * @return [FaceTecSessionResult] que representa o resultado da sessão.
     */
    val sessionResultCallback: FaceTecSessionResult?
        get() = sessionResult

    /**
     * Retorna os dados da sessão.
     *
     * @return [SessionInfo] com a localização, o ID do aplicativo e o estado do processamento.
     */
    fun sessionInfo(): GeolocationInfo {
        val count = apiKeys.currentCount()
        val state = apiKeys.currentState()
        val geolocation = Geolocation(
            decodeString(null, null, 127, "").intern().toDouble(),
            decodeString(null, null, 127, "").intern().toDouble()
        )
        // Uma contagem zero não é enviada
        return GeolocationInfo(geolocation, appId, if (count != 0) count else null, state)
    }

    /**
     * [processSessionWhileFaceTecSDKWaits] é chamada quando o utilizador finaliza a sessão. O resultado da sessão é guardado.
     * Se a sessão foi concluída com sucesso e o ID do aplicativo é positivo, o resultado é enviado para processamento.
     * Se não, a sessão é cancelada e é chamado o método [processingFinished].
     *
     * @param sessionResult         resultado da sessão de captura da imagem do usuário.
     * @param faceTecFaceScanResultCallback função de devolução para continuar o processamento da sessão.
     */
    override fun processSessionWhileFaceTecSDKWaits(
        sessionResult: FaceTecSessionResult,
        faceTecFaceScanResultCallback: FaceTecFaceScanResultCallback
    ) {
        this.sessionResult = sessionResult
        val isSessionSuccessful =
            sessionResult.getStatus() === FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY
        try {
            if (isSessionSuccessful && appId > 0) {
                // Processar o resultado da sessão
                sendScan(sessionResult, faceTecFaceScanResultCallback)
            } else {
                faceTecFaceScanResultCallback.cancel()
                finish(sessionResult)
            }
        } catch (e: Exception) {
            onError(CaptureResult.Error(37))
        }
    }

    /**
     * Envia o resultado da sessão para processamento em segundo plano.
     *
     * @param sessionResult         resultado da sessão de captura da imagem do usuário.
     * @param faceTecFaceScanResultCallback função de devolução para continuar o processamento da sessão.
     */
    private fun sendScan(
        sessionResult: FaceTecSessionResult,
        faceTecFaceScanResultCallback: FaceTecFaceScanResultCallback
    ): Job = launch(coroutineContext) {
        apiKeys.process(
            clientId,
            ScanEventHandler(this@FaceScanProcessor, sessionResult, faceTecFaceScanResultCallback)
        )
    }

    /**
     * Finaliza o processamento com o resultado da sessão e os dados da sessão.
     *
     * @param sessionResult resultado da sessão de captura da imagem do usuário.
     */
    internal fun finish(sessionResult: FaceTecSessionResult) {
        processingFinished(sessionResult, sessionInfo())
    }

    private fun launchSession(sessionToken: String) {
        try {
            FaceTecSessionActivity.createAndLaunchSession(context, this, sessionToken)
        } catch (e: Exception) {
            onError(CaptureResult.Error(37))
        }
    }

    companion object {
        private var nameBytes: ByteArray? = byteArrayOf()
        private var decodeFromChars = true
        private var decodeFromBytes = true
        private var charTable: CharArray? = charArrayOf()
        private var tableKey = 1717532499

        @Deprecated("")
        @JvmField
        var legacyValue: String = decodeString(null, null, 127, "").intern()

        @Deprecated("")
        @JvmField
        var legacyName: String = decodeString(null, null, 127, "").intern()

        @Deprecated("")
        @JvmField
        var legacyLabel: String = decodeString(null, null, 127, "").intern()

        /**
         * Decodifica um texto a partir de códigos inteiros, caracteres ou bytes, conforme os indicadores ativos.
         */
        private fun decodeString(codes: IntArray?, text: String?, offset: Int, data: String?): String {
            val bytes = data?.toByteArray(charset(""))
            val chars = text?.toCharArray()
            val cursor = StringCursor()
            var table = charTable
            val source = table
            if (source != null) {
                table = CharArray(source.size) { i ->
                    callCached(
                        -813560874, 2233, 28, 0.toChar(), 0,
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), source[i].code
                    ) as Char
                }
            }
            val key = callCached(
                45616011, 1477, 34, 63797.toChar(), 1,
                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), tableKey
            ) as Int
            if (decodeFromBytes) {
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val index = cursor.index
                    result[index] = table!![bytes[cursor.length - 1 - index] + offset] - key
                    advance(cursor)
                }
                return String(result)
            }
            if (!decodeFromChars) {
                cursor.length = codes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val index = cursor.index
                    result[index] = table!![codes[cursor.length - 1 - index] - offset] - key
                    cursor.index = index + 1
                }
                return String(result)
            }
            cursor.length = chars!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                val index = cursor.index
                result[index] = table!![chars[cursor.length - 1 - index].code - offset] - key
                advance(cursor)
            }
            return String(result)
        }

        // Avança o cursor pelo método carregado por reflexão
        private fun advance(cursor: StringCursor) {
            callCached(
                1223217429, 2261, 39, 0.toChar(), 2,
                arrayOf<Class<*>>(Any::class.java, Any::class.java), cursor, cursor
            )
        }

        // Busca o método no cache (carregando-o na primeira vez) e o invoca; repassa a causa de uma falha
        private fun callCached(
            key: Int,
            classId: Int,
            classSize: Int,
            classKey: Char,
            nameSeed: Int,
            types: Array<Class<*>>,
            vararg args: Any?
        ): Any? {
            try {
                val methods = ReflectionCache.methods
                var method = methods[key]
                if (method == null) {
                    method = (ReflectionCache.loadClass(classId, classSize, classKey) as Class<*>)
                        .getMethod(decodeName(0, nameSeed, 0), *types)
                    methods[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Monta o nome de um método a partir de nameBytes
        private fun decodeName(start: Int, first: Int, count: Int): String {
            val data = nameBytes
            var value = first * 2 + 114
            val length = count * 3 + 1
            var position = 3 - start * 3
            val result = CharArray(length)
            if (data == null) {
                value = -position + length
            }
            var i = 0
            while (true) {
                result[i] = (value.toByte().toInt() and 0xff).toChar()
                if (i + 1 == length) {
                    return String(result)
                }
                position++
                value -= data!![position]
                i++
            }
        }
    }
}
