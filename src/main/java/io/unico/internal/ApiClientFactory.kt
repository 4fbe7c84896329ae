/*
 * Builds Retrofit API interfaces backed by OkHttp clients that share one setup from buildClient:
 * header, request and logging interceptors, configurable timeouts, optional public-key pinning,
 * and a custom trust store on Android API 24 and below. createApi and both createConnectionApi
 * overloads call buildClient, then attach a Gson converter from getGson. The overload that takes
 * an AuthToken first builds a plain ForensicsApi and passes it to the TokenInterceptor of a second
 * client. Runtime strings come from decryptString, decryptIndexed and decryptKeyed, which read
 * this object's mutable key fields and share the method cache in MethodRegistry.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import retrofit2.converter.gson.GsonConverterFactory

import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.network.OzConnection
import io.unico.liveness.sdk.network.SslPin

import java.io.InputStreamReader
import java.lang.reflect.Method
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

import okio.ByteString
import okio.ByteString.Companion.decodeBase64

import retrofit2.Retrofit

/**
 * A singleton, so every decoding call in this object reads and writes the same key fields below.
 */
object ApiClientFactory {
    /**
     * Together with useByteInput, this picks the input that decryptIndexed decodes. When
     * useByteInput is true, the bytes of toggle are used. Otherwise this flag picks the chars of
     * reverse when true, or the indexes array when false.
     */
    private var useCharInput = true
    private var useByteInput = true
    /**
     * Passed to a reflectively resolved method whose Int result becomes the offset that
     * decryptIndexed subtracts from every table char.
     */
    private var intSeed = -117652344
    /**
     * Source chars for the lookup table in decryptIndexed. Each entry is mapped through a
     * reflective call, and its size bounds the table indexes that decoding can use.
     */
    private var cancelChars = CharArray(0)
    /**
     * Read by decryptKeyed starting at index size * 4 + 4, one byte per output char after the
     * first.
     */
    private var keyBytes = ByteArray(0)

    /**
     * The three key fields below are XORed with xorMask before decryptString uses them, so the
     * value that takes effect is the field XOR the mask, not the stored literal.
     */
    private var xorChar = '\u5d72'
    private var xorLong = -402640183805536160L
    private var intKey = 781933938
    private val xorMask = 0xbdddef6c2e9b5d72uL.toLong()

    /**
     * Creates a client with an empty pin list, 20-second timeouts and no product code. As a
     * result, no pin verifier is installed and no analytics event is logged. The API 24 trust
     * store branch still applies.
     */
    fun createApi(baseUrl: String): ActivationApi {
        val client = buildClient(
            baseUrl = baseUrl,
            pins = emptyList(),
            timeout = 20,
            moduleType = EventReporter.DEFAULT,
            productCode = null,
        ).build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(getGson()))
            .client(client)
            .build()
            .create(ActivationApi::class.java)
    }

    /**
     * Returns the builder unbuilt so callers can append more interceptors, as the token overload
     * of createConnectionApi does. Both createConnectionApi overloads rely on the default
     * 90-second timeout.
     */
    private fun buildClient(
        baseUrl: String,
        pins: List<SslPin>,
        timeout: Long = 90,
        moduleType: EventReporter = EventReporter.DEFAULT,
        productCode: ConnectionType? = null,
    ): OkHttpClient.Builder {
        val timeoutUnit = TimeUnit.SECONDS
        // The two application interceptors run in the order they are added.
        // HeaderLoggingInterceptor is a network interceptor, so it sees the request after them, as
        // it goes to the network.
        val builder = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor(OzLivenessSDK.getContext()))
            .addInterceptor(RequestInterceptor())
            .connectTimeout(timeout, timeoutUnit)
            .readTimeout(timeout, timeoutUnit)
            .writeTimeout(timeout, timeoutUnit)
            .addNetworkInterceptor(HeaderLoggingInterceptor())

        val date = Date()
        // A pin is kept only if expiredAt is strictly after now, so a pin that expires at this
        // exact instant counts as expired.
        val notExpiredPins = pins.filter { it.expiredAt.after(date) }
        if (notExpiredPins.isNotEmpty()) {
            // decodeBase64 returns null for invalid Base64, which is why the set's element type is
            // nullable. Duplicate hashes collapse into one entry.
            val hashes = notExpiredPins.map { it.hash.decodeBase64() }.toSet()
            // Only the public keys of still valid pins are accepted
            builder.hostnameVerifier { hostname, session ->
                verifyPinnedKeys(hashes, hostname, session)
            }
        }

        // The pin status follows three cases: no pins configured, pins present but all expired,
        // and at least one valid pin. For example, two pins that have both expired select the
        // second branch.
        if (productCode != null) {
            val pinStatus = if (pins.isEmpty()) {
                val out = arrayOfNulls<Any>(1)
                decryptString(
                    "", -1974142025 - TextUtils.lastIndexOf("", '0', 0), "", "",
                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(), out
                )
                (out[0] as String).intern()
            } else if (notExpiredPins.isEmpty()) {
                val out = arrayOfNulls<Any>(1)
                decryptString(
                    "", TextUtils.getOffsetAfter("", 0) - 92572569, "", "",
                    (-1 - Process.getGidForName("")).toChar(), out
                )
                (out[0] as String).intern()
            } else {
                val complexToFloat = TypedValue.complexToFloat(0)
                val out = arrayOfNulls<Any>(1)
                decryptString(
                    "", TextUtils.getOffsetAfter("", 0) + 1708012636, "", "",
                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(), out
                )
                (out[0] as String).intern()
            }
            // The when is used as a value, so it must be exhaustive; these two branches cover
            // every ConnectionType.
            val productName = when (productCode) {
                ConnectionType.API -> {
                    val out = arrayOfNulls<Any>(1)
                    decryptString(
                        "", -1226791938 - View.MeasureSpec.getMode(0), "", "",
                        (23415 - ImageFormat.getBitsPerPixel(0)).toChar(), out
                    )
                    (out[0] as String).intern()
                }
                ConnectionType.EVENTS -> {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val out = arrayOfNulls<Any>(1)
                    decryptIndexed(
                        null, (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 127, null, "", out
                    )
                    (out[0] as String).intern()
                }
            }
            // Logged only when a product code is given. The event records the pin status, the base
            // URL and the product name.
            EventLogger.log(
                AnalyticsEvent.Type.SSL_PINNING,
                AnalyticsEvent.Payload(pinStatus = pinStatus, url = baseUrl, product = productName),
            )
        }

        // On older Android versions the bundled ISRG root is trusted in addition to the system CAs
        if (Build.VERSION.SDK_INT <= 24) {
            // Builds its trust store from the SDK context, so that context must already be
            // available when a client is built on these versions.
            val trustManagers = OzLivenessSDK.requireContext.buildTrustManagers()
            val protocol = arrayOfNulls<Any>(1)
            decryptString(
                "", -397544772 - TextUtils.indexOf("", ""), "", "",
                (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 31831).toChar(), protocol
            )
            // The protocol name is decoded at runtime before SSLContext.getInstance looks it up.
            val sslContext = SSLContext.getInstance((protocol[0] as String).intern())
            // Null key managers mean no client certificate is offered. The null SecureRandom lets
            // the provider choose its default source.
            sslContext.init(null, trustManagers.trustManagers, null)
            // OkHttp needs both the socket factory and the matching X509TrustManager. The first
            // trust manager from the factory is cast for that.
            builder.sslSocketFactory(sslContext.socketFactory, trustManagers.trustManagers[0] as X509TrustManager)
        }

        return builder
    }

    /**
     * Builds a keystore that holds the bundled raw root certificate plus every issuer accepted by
     * the platform's default trust manager. It returns a TrustManagerFactory over that keystore,
     * so the result trusts the system CAs and the bundled root together.
     */
    private fun Context.buildTrustManagers(): TrustManagerFactory {
        // Load CA from an InputStream
        val caInput = resources.openRawResource(R.raw.isrgrootx1)
        // use closes the reader, which also closes the raw resource stream, even if reading fails.
        val pem = InputStreamReader(caInput, Charsets.UTF_8).use { it.readText() }

        val maxVolume = AudioTrack.getMaxVolume()
        val certificateType = arrayOfNulls<Any>(1)
        decryptIndexed(
            null, 128 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1), null, "", certificateType
        )
        // The certificate type name is decoded at runtime.
        val cf = CertificateFactory.getInstance((certificateType[0] as String).intern())
        val ca = cf.generateCertificate(pem.byteInputStream())

        // Create a KeyStore containing the CA certificate
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null initializes an empty keystore. setCertificateEntry throws on a
        // keystore that was never loaded, so this call must come first.
        keyStore.load(null, null)
        val alias = arrayOfNulls<Any>(1)
        // The bundled root's alias is decoded at runtime.
        decryptIndexed(null, 127 - Color.argb(0, 0, 0, 0), null, "", alias)
        keyStore.setCertificateEntry((alias[0] as String).intern(), ca)

        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Passing a null KeyStore initializes the factory with the platform's default trust store.
        tmf.init(null as KeyStore?)
        val trustManager = tmf.trustManagers[0] as X509TrustManager
        val findAndClaimFaceLivenessSignedX509List = trustManager.acceptedIssuers
        // Each system issuer is stored under its list index as the alias; for example, three
        // issuers get "0", "1" and "2".
        findAndClaimFaceLivenessSignedX509List.forEachIndexed { index, x509Certificate ->
            keyStore.setCertificateEntry(index.toString(), x509Certificate)
        }

        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)

        return trustManagerFactory
    }

    /**
     * First runs the platform's default hostname check; a false result makes the connection fail
     * without checking pins. It then hashes each peer certificate's encoded public key with
     * SHA-256. Any certificate in the chain whose hash is in pins accepts the session. If none
     * match, the method throws SSLPeerUnverifiedException with a decoded message instead of
     * returning false.
     */
    private fun verifyPinnedKeys(pins: Set<ByteString?>, hostname: String, session: SSLSession): Boolean {
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
            return false
        }
        val claimList = session.peerCertificateChain
        for (claim in claimList) {
            // For X.509 keys, encoded is the DER SubjectPublicKeyInfo, so the pins must be SHA-256
            // hashes of that encoding, given in Base64.
            val publicKey = claim.publicKey.encoded
            val keyHash = ByteString.of(*publicKey).sha256()
            if (pins.contains(keyHash)) {
                return true
            }
        }
        val message = arrayOfNulls<Any>(1)
        decryptIndexed(null, Color.argb(0, 0, 0, 0) + 127, null, "", message)
        throw SSLPeerUnverifiedException((message[0] as String).intern())
    }

    /**
     * Builds two separate clients. The first comes from the overload below with no token handling.
     * The TokenInterceptor wraps it together with handler, and that interceptor is appended last
     * to the second client's builder.
     */
    internal fun createConnectionApi(
        oz_connection: OzConnection,
        handler: AuthToken,
        productCode: ConnectionType,
    ): ForensicsApi {
        val api = createConnectionApi(oz_connection, productCode)
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(oz_connection.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(getGson()))
        val clientBuilder = buildClient(
            oz_connection.baseUrl,
            oz_connection.sslPins,
            productCode = productCode,
        )
        return retrofitBuilder
            .client(clientBuilder.addInterceptor(TokenInterceptor(api, handler)).build())
            .build()
            .create(ForensicsApi::class.java)
    }

    /**
     * Uses the connection's base URL and SSL pins, with buildClient's default 90-second timeout.
     * Because productCode is always set here, every client built this way logs an SSL_PINNING
     * event.
     */
    internal fun createConnectionApi(
        oz_connection: OzConnection,
        productCode: ConnectionType,
    ): ForensicsApi {
        return Retrofit.Builder()
            .baseUrl(oz_connection.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(getGson()))
            .client(
                buildClient(
                    oz_connection.baseUrl,
                    oz_connection.sslPins,
                    productCode = productCode,
                ).build()
            )
            .build()
            .create(ForensicsApi::class.java)
    }

    // Builds a short string (a reflective method name) from the key bytes; each byte becomes one char.
    private fun decryptKeyed(size: Int, delta: Short, total: Byte, out: Array<Any?>) {
        // The output length is delta * 2 + 1; for example, delta 1 gives three chars and consumes
        // two key bytes. The first char comes from 115 - total, and each later char subtracts the
        // next key byte from the running value.
        val length = delta * 2 + 1
        var acc = size * 4 + 4
        var runningKey = 115 - total
        val keys = keyBytes
        val result = ByteArray(length)
        result[0] = runningKey.toByte()
        var written = 1
        while (written != length) {
            runningKey -= keys[acc++]
            result[written++] = runningKey.toByte()
        }
        // Each byte is masked to 0 to 255 so that negative bytes map to chars 128 to 255 instead
        // of being sign-extended.
        out[0] = String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
    }

    // Decodes a string through a substitution table; the table and the step helpers are resolved reflectively.
    private fun decryptIndexed(indexes: IntArray?, size: Int, reverse: String?, toggle: String?, out: Array<Any?>) {
        val arrayKey = toggle?.toByteArray(charset(""))
        val toggles = reverse?.toCharArray()
        val observer = JournalObserver()
        val methods = MethodRegistry.methods

        // Builds one table char per cancelChars entry by invoking the cached method with that
        // char's code.
        val table = CharArray(cancelChars.size)
        for (index in cancelChars.indices) {
            val c = cancelChars[index]
            table[index] = try {
                // Methods are cached in MethodRegistry.methods under fixed integer keys, so class
                // resolution and the decryptKeyed name lookup run only the first time a key is
                // missing.
                var method = methods[940898775]
                if (method == null) {
                    val classId = -16776094 - Color.rgb(0, 0, 0)
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val type = MethodRegistry.resolveClass(
                        classId,
                        packedPositionForGroup.compareTo(0L).toChar(),
                        Color.blue(0) + 40,
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decryptKeyed(0, 0, 2, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods[940898775] = method
                }
                (method as Method).invoke(null, c.code) as Char
            } catch (e: Throwable) {
                // Reflective calls wrap the callee's exception; rethrowing the cause surfaces the
                // real error, and the wrapper itself is rethrown only when it has no cause.
                throw e.cause ?: e
            }
        }

        // Computed once per call from intSeed and subtracted from every decoded char on all three
        // input paths.
        val offset = try {
            var method = methods[-1700943446]
            if (method == null) {
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                val classId = 2037 - packedPositionForChild.compareTo(0L)
                val classKey = (43295 - (Process.myPid() shr 22)).toChar()
                val length = PointF.length(0.0f, 0.0f)
                val type = MethodRegistry.resolveClass(
                    classId,
                    classKey,
                    43 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decryptKeyed(0, 0, 3, name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methods[-1700943446] = method
            }
            (method as Method).invoke(null, intSeed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // The flags choose exactly one input path. Each path reads its input from the end:
        // position index takes element length - 1 - index, so with length 3, position 0 reads the
        // last element.
        if (!useByteInput) {
            if (useCharInput) {
                observer.length = toggles!!.size
                val decoded = CharArray(observer.length)
                observer.index = 0
                // This loop never increments the index itself. It relies on the reflective call
                // that receives observer to move observer.index forward before the next check.
                while (true) {
                    val index = observer.index
                    var last = observer.length
                    if (index >= last) {
                        out[0] = String(decoded)
                        return
                    }
                    last--
                    decoded[index] = (table[toggles[last - index].code - size].code - offset).toChar()
                    try {
                        var method = methods[2141684350]
                        if (method == null) {
                            val type = MethodRegistry.resolveClass(
                                2037 - TextUtils.lastIndexOf("", '0', 0),
                                (Color.rgb(0, 0, 0) + 16820511).toChar(),
                                43 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decryptKeyed(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[2141684350] = method
                        }
                        (method as Method).invoke(null, observer, observer)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The index-array path advances its own index and writes it back to observer on each
            // pass.
            var index = 0
            observer.length = indexes!!.size
            val decoded = CharArray(observer.length)
            while (true) {
                observer.index = index
                index = observer.index
                var last = observer.length
                if (index >= last) {
                    out[0] = String(decoded)
                    return
                }
                last--
                decoded[index] = (table[indexes[last - index] - size].code - offset).toChar()
                index++
            }
        }

        // The byte path adds size instead of subtracting it. Kotlin bytes are signed, so an
        // element can range from -128 to 127 before size is added.
        observer.length = arrayKey!!.size
        val decoded = CharArray(observer.length)
        observer.index = 0
        while (true) {
            val index = observer.index
            var last = observer.length
            if (index >= last) {
                out[0] = String(decoded)
                return
            }
            last--
            decoded[index] = (table[arrayKey[last - index] + size].code - offset).toChar()
            try {
                var method = methods[2141684350]
                if (method == null) {
                    val classId = (ViewConfiguration.getPressedStateDuration() shr 16) + 2038
                    val classKey = (TextUtils.lastIndexOf("", '0', 0, 0) + 43296).toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val type = MethodRegistry.resolveClass(
                        classId,
                        classKey,
                        zoomControlsTimeout.compareTo(0L) + 42,
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decryptKeyed(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[2141684350] = method
                }
                (method as Method).invoke(null, observer, observer)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Decodes a string with a keyed char mixer; the mixing steps are resolved reflectively.
    private fun decryptString(into: String, modes: Int, regionBytes: String, paddingKey: String, i: Char, wrapped: Array<Any?>) {
        val alphabet = paddingKey.toCharArray()
        val reverseCharIndexToU = into.toCharArray()
        val lastArrayKey = regionBytes.toCharArray()
        val state = CipherState()
        val result = CharArray(alphabet.size)
        val reversedCharArray = CharArray(reverseCharIndexToU.size)
        System.arraycopy(alphabet, 0, result, 0, alphabet.size)
        System.arraycopy(reverseCharIndexToU, 0, reversedCharArray, 0, reverseCharIndexToU.size)
        result[0] = (result[0].code xor i.code).toChar()
        reversedCharArray[2] = reversedCharArray[2] + modes
        val count = lastArrayKey.size
        val wrappedResult = CharArray(count)
        state.index = 0
        // Each position asks the state, through two reflective calls, for keyIndex and slot. These
        // choose which reversedCharArray entry feeds the mix and which entries are overwritten.
        while (state.index < count) {
            val methods = MethodRegistry.methods
            val keyIndex = try {
                var method = methods[1492673220]
                if (method == null) {
                    val length = PointF.length(0.0f, 0.0f)
                    method = (MethodRegistry.resolveClass(
                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 32,
                        (12030 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                        33 - ExpandableListView.getPackedPositionChild(0L),
                    ) as Class<*>).getMethod("", Any::class.java)
                    methods[1492673220] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val slot = try {
                var method = methods[620730065]
                if (method == null) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val type = MethodRegistry.resolveClass(
                        1880 - packedPositionForGroup.compareTo(0L),
                        Color.green(0).toChar(),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 37,
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decryptKeyed(0, 0, 6, name)
                    method = type.getMethod(name[0] as String, Any::class.java)
                    methods[620730065] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // index % 4 cycles through the first four result chars; for example, positions 0, 4
            // and 8 all use result[0].
            val mixed = result[state.index % 4].code * 32718
            val keyChar = reversedCharArray[keyIndex]
            try {
                var method = methods[-1136335441]
                if (method == null) {
                    val classId = 106 - TextUtils.indexOf("", '0', 0, 0)
                    val classKey = TextUtils.getOffsetBefore("", 0).toChar()
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val type = MethodRegistry.resolveClass(
                        classId,
                        classKey,
                        53 - packedPositionForChild.compareTo(0L),
                    ) as Class<*>
                    method = type.getMethod(
                        "", Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    methods[-1136335441] = method
                }
                (method as Method).invoke(null, state, mixed, keyChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val mixedSlot = result[slot].code * 32718
            // This reads the same keyIndex entry as keyChar, and reads it before the slot entry is
            // replaced.
            val slotChar = reversedCharArray[keyIndex]
            val charValue = try {
                var method = methods[1781493585]
                if (method == null) {
                    val type = MethodRegistry.resolveClass(
                        Color.blue(0) + 338,
                        (29362 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                        View.MeasureSpec.getSize(0) + 41,
                    ) as Class<*>
                    method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[1781493585] = method
                }
                (method as Method).invoke(null, mixedSlot, slotChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Writing back into reversedCharArray and result makes each later position depend on
            // every earlier one, so positions must be processed in order.
            reversedCharArray[slot] = charValue
            // Takes state.value as it stands after the reflective calls above.
            result[slot] = state.value
            val mixedChar = result[slot]
            val position = state.index
            // XORs the mixed char with the input char at this position and with xorLong after
            // removing xorMask.
            val mixedLong = (mixedChar.code xor lastArrayKey[position].code).toLong() xor (xorLong xor xorMask)
            // Also XORs in intKey and xorChar, each unmasked. Then .toInt().toChar() keeps only
            // the low 16 bits as the output char.
            wrappedResult[position] = ((intKey.toLong() xor xorMask).toInt().toLong() xor mixedLong xor
                    (xorChar.code.toLong() xor xorMask).toInt().toChar().code.toLong()).toInt().toChar()
            // Advancing here, after both the write and the reflective calls, keeps position
            // aligned with the input char consumed above.
            state.index = position + 1
        }
        // The caller reads the result from wrapped[0] and interns it.
        wrapped[0] = wrappedResult.concatToString()
    }
}
