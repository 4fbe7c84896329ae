/*
 * Serializes each OzAbstractMedia subtype to a Gson JsonObject whose property names are produced
 * at runtime rather than written as literals. serialize hands the value to serializeMedia, which
 * picks serializeVideo, serializeDocumentPhoto or serializeShotSet by subtype; each of these adds
 * a string-valued entry, then one entry per field through the JsonSerializationContext. Each
 * property name comes from decryptString or decryptBlocks, which call helper methods found through
 * ReflectionLoader and kept in its methodCache, so the first decode of a kind pays for the lookup.
 * The companion counters and key fields are plain vars shared by every instance and call, and they
 * are updated along all paths without synchronization.
 */
package io.unico.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Holds no instance state; every call goes through companion members, so all instances share one
 * set of counters and keys.
 */
class MediaSerializer: JsonSerializer<OzAbstractMedia?>  {

    override fun serialize(
        src: OzAbstractMedia?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        val step = primaryCounter + 85
        secondaryCounter = step % 128
        // On an even step the media is still serialized, but the result is discarded and a
        // NullPointerException reaches Gson instead of a JsonElement.
        if (step % 2 == 0) {
            serializeMedia(src, typeOfSrc, context)
            throw NullPointerException()
        }
        return serializeMedia(src, typeOfSrc, context)
    }

    /**
     * Everything here is static and mutable, so calls from several threads read and write the same
     * counters and caches.
     */
    companion object {
        // Lookup table for the reflective method names
        private var nameTable: ByteArray? = byteArrayOf()

        // Counters driving the flattened control flow
        private var decodeCounter = 0
        /**
         * decodeState and decodeCounter are only written by the decoding helpers and never decide
         * which key is produced.
         */
        private var decodeState = 1
        /**
         * primaryCounter and secondaryCounter feed the parity checks in serialize, serializeMedia
         * and serializeVideo, so their values decide whether those branches throw.
         */
        private var primaryCounter = 0
        private var secondaryCounter = 1

        /**
         * Passed xored with a fixed mask to CharCipher.decrypt and passed unchanged as the third
         * argument of the per-character helper in decryptString.
         */
        private var stringKey = -6255112886510453799L
        /**
         * Starts empty; decryptBlocks resolves each entry through a reflective helper and copies
         * the result into its round keys, which must hold at least 18 values.
         */
        private var blockKeys: IntArray? = intArrayOf()

        /**
         * The when below compiles without an else only because it covers every subtype of
         * OzAbstractMedia plus null, so adding a subtype forces a new branch here.
         */
        private fun serializeMedia(jsonString: OzAbstractMedia?, type: Type?, context: JsonSerializationContext?): JsonElement {
            val universalString = when (jsonString) {
                is OzAbstractMedia.OzVideo -> {
                    secondaryCounter = (primaryCounter + 105) % 128
                    serializeVideo(context, jsonString)
                }
                is OzAbstractMedia.OzDocumentPhoto -> {
                    val step = primaryCounter + 65
                    secondaryCounter = step % 128
                    if (step % 2 == 0) {
                        serializeDocumentPhoto(context, jsonString)
                        throw NullPointerException()
                    }
                    serializeDocumentPhoto(context, jsonString)
                }
                is OzAbstractMedia.OzShotSet -> serializeShotSet(context, jsonString)
                // A null media becomes JsonNull rather than an empty object, so callers get no
                // type entry for it.
                null -> {
                    val empty = JsonNull.INSTANCE
                    secondaryCounter = (primaryCounter + 101) % 128
                    empty
                }
            }
            return universalString
        }

        private fun serializeVideo(wheelOfFortune: JsonSerializationContext?, ozVideo: OzAbstractMedia.OzVideo): JsonElement {
            // Every entry uses the same pattern: a one-slot array receives the decoded name, which
            // is cast to String and interned so that repeated keys share one instance.
            val format = JsonObject()

            val typeKeyOut = arrayOfNulls<Any>(1)
            // The length argument is built from a platform call on fixed input; shifting right by
            // 16 turns any value below 65536 into 0.
            decryptString("", ViewConfiguration.getFadingEdgeLength() shr 16, typeKeyOut)
            val typeKey = (typeKeyOut[0] as String).intern()
            val typeValueOut = arrayOfNulls<Any>(1)
            decryptString("", 48 - AndroidCharacter.getMirror('0').code, typeValueOut)
            // The type entry is the only one added with addProperty; its value is a decoded
            // string, not something produced by the context.
            format.addProperty(typeKey, (typeValueOut[0] as String).intern())

            val tagKeyOut = arrayOfNulls<Any>(1)
            // The same two ints are passed for this entry in all three serializers, so the three
            // objects share one decoded key.
            decryptBlocks(intArrayOf(-642850714, -1146953035), 3 - TextUtils.indexOf("", "", 0), tagKeyOut)
            val tagKey = (tagKeyOut[0] as String).intern()
            // When the context is null this adds null, which JsonObject.add stores as JsonNull, so
            // the key is still present.
            format.add(tagKey, wheelOfFortune?.serialize(ozVideo.tag))

            val videoPathKeyOut = arrayOfNulls<Any>(1)
            decryptString("", ExpandableListView.getPackedPositionType(0L), videoPathKeyOut)
            val videoPathKey = (videoPathKeyOut[0] as String).intern()
            // The context is called only when present, and secondaryCounter is updated after a
            // successful call.
            val videoPath = if (wheelOfFortune != null) {
                val element = wheelOfFortune.serialize(ozVideo.videoPath)
                secondaryCounter = (primaryCounter + 101) % 128
                element
            } else {
                null
            }
            format.add(videoPathKey, videoPath)

            val bestShotKeyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), KeyEvent.getModifierMetaStateMask().toByte() + 13, bestShotKeyOut)
            val bestShotKey = (bestShotKeyOut[0] as String).intern()
            val bestShot = if (wheelOfFortune != null) {
                val step = primaryCounter + 111
                secondaryCounter = step % 128
                // An even step serializes bestShotPath, discards it and throws; an odd step
                // returns the element.
                if (step % 2 == 0) {
                    wheelOfFortune.serialize(ozVideo.bestShotPath)
                    throw NullPointerException()
                }
                wheelOfFortune.serialize(ozVideo.bestShotPath)
            } else {
                null
            }
            format.add(bestShotKey, bestShot)

            val preferredKeyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), 18 - (Process.myPid() shr 22), preferredKeyOut)
            val preferredKey = (preferredKeyOut[0] as String).intern()
            val preferredMedia = if (wheelOfFortune == null) {
                secondaryCounter = (primaryCounter + 3) % 128
                null
            } else {
                // This branch checks secondaryCounter and writes primaryCounter, the reverse of
                // the branches above, and throws on an odd step rather than an even one.
                val step = secondaryCounter + 97
                primaryCounter = step % 128
                if (step % 2 != 0) {
                    wheelOfFortune.serialize(ozVideo.preferredMediaPath)
                    throw ArithmeticException("/ by zero")
                }
                wheelOfFortune.serialize(ozVideo.preferredMediaPath)
            }
            format.add(preferredKey, preferredMedia)

            val additionalTagsKeyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), ExpandableListView.getPackedPositionGroup(0L) + 14, additionalTagsKeyOut)
            val additionalTagsKey = (additionalTagsKeyOut[0] as String).intern()
            val additionalTags = if (wheelOfFortune == null) {
                null
            } else {
                val step = secondaryCounter + 105
                primaryCounter = step % 128
                // Same odd-step throw as the preferredMediaPath entry, based on a fresh step from
                // secondaryCounter plus 105.
                if (step % 2 != 0) {
                    wheelOfFortune.serialize(ozVideo.additionalTags)
                    throw NullPointerException()
                }
                wheelOfFortune.serialize(ozVideo.additionalTags)
            }
            format.add(additionalTagsKey, additionalTags)

            val hashKeyOut = arrayOfNulls<Any>(1)
            // These two ints appear again for the hash entry in serializeShotSet, so both objects
            // use the same decoded key.
            decryptBlocks(intArrayOf(-1041659553, -287477688), TextUtils.indexOf("", '0', 0, 0) + 5, hashKeyOut)
            format.add((hashKeyOut[0] as String).intern(), wheelOfFortune?.serialize(ozVideo.hash))

            val metaDataKeyOut = arrayOfNulls<Any>(1)
            decryptString("", View.MeasureSpec.getMode(0), metaDataKeyOut)
            // metaData is the last entry, so the object's insertion order ends with it.
            format.add((metaDataKeyOut[0] as String).intern(), wheelOfFortune?.serialize(ozVideo.metaData))
            return format
        }

        private fun serializeDocumentPhoto(obliviate: JsonSerializationContext?, ozDocumentPhoto: OzAbstractMedia.OzDocumentPhoto): JsonElement {
            // Built in the same order as serializeVideo, but with no video, best shot, preferred
            // media or hash entries.
            val kotlinCasbah = JsonObject()

            val typeKeyOut = arrayOfNulls<Any>(1)
            decryptString("", TextUtils.getCapsMode("", 0, 0), typeKeyOut)
            val typeKey = (typeKeyOut[0] as String).intern()
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val typeValueOut = arrayOfNulls<Any>(1)
            // convertQuartSecToDecDegrees(0) returns 0.0, so the sign term is 0 and the length is
            // 5.
            decryptBlocks(intArrayOf(), 5 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1), typeValueOut)
            kotlinCasbah.addProperty(typeKey, (typeValueOut[0] as String).intern())

            val tagKeyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(-642850714, -1146953035), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3, tagKeyOut)
            kotlinCasbah.add((tagKeyOut[0] as String).intern(), obliviate?.serialize(ozDocumentPhoto.tag))

            val nanos = SystemClock.elapsedRealtimeNanos()
            val photoPathKeyOut = arrayOfNulls<Any>(1)
            // For a positive elapsed-realtime reading the sign term is 1, giving a length of 0.
            decryptString("", (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) - 1, photoPathKeyOut)
            val photoPathKey = (photoPathKeyOut[0] as String).intern()
            val photoPath = if (obliviate == null) {
                null
            } else {
                // Unlike serializeVideo, this path updates primaryCounter before serializing and
                // has no parity check, so it never throws here.
                primaryCounter = (secondaryCounter + 87) % 128
                obliviate.serialize(ozDocumentPhoto.photoPath)
            }
            kotlinCasbah.add(photoPathKey, photoPath)

            val friction = ViewConfiguration.getScrollFriction()
            val additionalTagsKeyOut = arrayOfNulls<Any>(1)
            // With a positive scroll friction the sign term is 1, so the length passed is 14.
            decryptBlocks(intArrayOf(), 15 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1), additionalTagsKeyOut)
            kotlinCasbah.add((additionalTagsKeyOut[0] as String).intern(), obliviate?.serialize(ozDocumentPhoto.additionalTags))

            val timeout = ViewConfiguration.getZoomControlsTimeout()
            val metaDataKeyOut = arrayOfNulls<Any>(1)
            // A positive zoom timeout gives a sign of 1 and a length of 0.
            decryptString("", 1 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1), metaDataKeyOut)
            val metaDataKey = (metaDataKeyOut[0] as String).intern()
            val metaData = if (obliviate != null) {
                secondaryCounter = (primaryCounter + 87) % 128
                obliviate.serialize(ozDocumentPhoto.metaData)
            } else {
                null
            }
            kotlinCasbah.add(metaDataKey, metaData)
            return kotlinCasbah
        }

        private fun serializeShotSet(multa: JsonSerializationContext?, shotSet: OzAbstractMedia.OzShotSet): JsonElement {
            // Holds the type, tag, archive path, additional tags, hash and metadata entries, in
            // that order.
            val visage = JsonObject()

            val typeKeyOut = arrayOfNulls<Any>(1)
            decryptString("", View.getDefaultSize(0, 0), typeKeyOut)
            val typeKey = (typeKeyOut[0] as String).intern()
            val volume = AudioTrack.getMinVolume()
            val typeValueOut = arrayOfNulls<Any>(1)
            // AudioTrack.getMinVolume returns 0.0f, so the sign term and the length are both 0.
            decryptString("", if (volume > 0.0f) 1 else if (volume == 0.0f) 0 else -1, typeValueOut)
            visage.addProperty(typeKey, (typeValueOut[0] as String).intern())

            val tagKeyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(-642850714, -1146953035), 3 - View.MeasureSpec.getSize(0), tagKeyOut)
            visage.add((tagKeyOut[0] as String).intern(), multa?.serialize(shotSet.tag))

            val archiveKeyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), ExpandableListView.getPackedPositionType(0L) + 11, archiveKeyOut)
            val archiveKey = (archiveKeyOut[0] as String).intern()
            // Only archivePath and hash update secondaryCounter here, and neither has a throwing
            // branch.
            val archivePath = if (multa != null) {
                val element = multa.serialize(shotSet.archivePath)
                secondaryCounter = (primaryCounter + 61) % 128
                element
            } else {
                null
            }
            visage.add(archiveKey, archivePath)

            val additionalTagsKeyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), 14 - TextUtils.indexOf("", "", 0, 0), additionalTagsKeyOut)
            visage.add((additionalTagsKeyOut[0] as String).intern(), multa?.serialize(shotSet.additionalTags))

            val hashKeyOut = arrayOfNulls<Any>(1)
            // The touch-slop-style shift yields 0 for any fling velocity below 65536, giving a
            // length of 4.
            decryptBlocks(intArrayOf(-1041659553, -287477688), (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 4, hashKeyOut)
            val hashKey = (hashKeyOut[0] as String).intern()
            val hash = if (multa == null) {
                null
            } else {
                val element = multa.serialize(shotSet.hash)
                secondaryCounter = (primaryCounter + 109) % 128
                element
            }
            visage.add(hashKey, hash)

            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val metaDataKeyOut = arrayOfNulls<Any>(1)
            decryptString("", if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1, metaDataKeyOut)
            visage.add((metaDataKeyOut[0] as String).intern(), multa?.serialize(shotSet.metaData))
            return visage
        }

        // Decodes an obfuscated string character by character through reflectively loaded helpers
        private fun decryptString(encoded: String?, length: Int, out: Array<Any?>) {
            // Updates only decodeState; the decoded characters do not depend on it.
            decodeState = (decodeCounter + 87) % 128
            val source = encoded?.toCharArray()
            val cipher = CharCipher()
            // The returned array starts with four prefix characters that are mixed into later
            // characters and left out of the result.
            val chars = CharCipher.decrypt(stringKey xor 0x57033f0a09b3bc61L, source, length)
            // Starting at 4 skips the prefix, whose characters stay as returned.
            cipher.index = 4
            decodeState = (decodeCounter + 49) % 128
            while (true) {
                val index = cipher.index
                if (index >= chars.size) {
                    // The output drops the four prefix characters, so an array of length 10 yields
                    // a 6-character string.
                    out[0] = String(chars, 4, chars.size - 4)
                    return
                }
                decodeState = (decodeCounter + 53) % 128
                val keyIndex = index - 4
                cipher.keyIndex = keyIndex
                // Each character is xored with one of the four prefix characters chosen by index
                // modulo 4; at index 6 the partner is chars[2].
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                val key = stringKey
                // The helper is looked up once under a fixed int key and reused from methodCache
                // afterwards.
                val cache = ReflectionLoader.methodCache
                val decoded = try {
                    var method = cache[1397409488]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionLoader.loadClass(
                            650 - View.combineMeasuredStates(0, 0),
                            (58975 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                            32 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // Requests a one-byte name; with first 0, second 1 and third 0,
                        // decodeMethodName builds a single byte from 72 minus 1.
                        decodeMethodName(0, 1, 0, name)
                        method = owner.getMethod(name[0] as String, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        cache.put(1397409488, method)
                    }
                    (method as Method).invoke(null, mixed, keyIndex.toLong(), key) as Char
                } catch (error: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException; rethrowing the
                    // cause lets callers see the helper's own exception.
                    throw error.cause ?: error
                }
                // The character must be written back before the second helper runs, because that
                // helper receives the cipher state, not the array.
                chars[index] = decoded
                try {
                    var method = cache[917216531]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val realtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionLoader.loadClass(
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 2726,
                            (8913 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1)).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 38
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // Uses a second of 0 here, so the single name byte differs from the one
                        // built for the first helper.
                        decodeMethodName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(917216531, method)
                    }
                    (method as Method).invoke(null, cipher, cipher)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            }
        }

        // Decodes an obfuscated string stored as a block-cipher encrypted int array
        private fun decryptBlocks(blocks: IntArray, length: Int, out: Array<Any?>) {
            // KeyMixer carries the left and right halves of the block and the position of the next
            // block, and it is passed to the reflective helpers.
            val mixer = KeyMixer()
            val block = CharArray(4)
            // Each int yields two 16-bit characters, so two ints fill four result slots.
            val result = CharArray(blocks.size * 2)
            // Each blockKeys entry is passed through the reflective int-to-int helper, whose
            // Method object is cached under the key that the second loop reuses.
            var keys = blockKeys
            if (keys != null) {
                decodeState = (decodeCounter + 7) % 128
                val resolved = IntArray(keys.size)
                for (index in keys.indices) {
                    val key = keys[index]
                    resolved[index] = try {
                        val cache = ReflectionLoader.methodCache
                        var method = cache[-1489075421]
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            method = (ReflectionLoader.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 267,
                                ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 4922).toChar(),
                                37 - Color.argb(0, 0, 0, 0)
                            ) as Class<*>).getMethod("", Integer.TYPE)
                            cache.put(-1489075421, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
                keys = resolved
            }
            // Only the size of the resolved keys is used; the values copied into the round keys
            // come from the second pass below.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            // Repeats the same resolution on blockKeys, and the cache entry stored by the first
            // pass is found here.
            var sourceKeys = blockKeys
            if (sourceKeys != null) {
                decodeState = (decodeCounter + 81) % 128
                val resolved = IntArray(sourceKeys.size)
                for (index in sourceKeys.indices) {
                    val key = sourceKeys[index]
                    resolved[index] = try {
                        val cache = ReflectionLoader.methodCache
                        var method = cache[-1489075421]
                        if (method == null) {
                            method = (ReflectionLoader.loadClass(
                                267 - (Process.myTid() shr 22),
                                (4923 - KeyEvent.normalizeMetaState(0)).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 37
                            ) as Class<*>).getMethod("", Integer.TYPE)
                            cache.put(-1489075421, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
                sourceKeys = resolved
            }
            // The round keys are a copy, so KeyMixer.expand can update them without changing
            // blockKeys.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
            mixer.position = 0
            while (mixer.position < blocks.size) {
                val position = mixer.position
                val first = blocks[position]
                // shr followed by toChar keeps only the low 16 bits, so for 0x00030005 the
                // characters are 3 and 5.
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (blocks[position + 1] shr 16).toChar()
                block[3] = blocks[position + 1].toChar()
                // Rebuilds the int from its two halves; for chars 3 and 5, left is 3 × 65536 + 5 =
                // 196613.
                mixer.left = (block[0].code shl 16) + block[1].code
                mixer.right = (block[2].code shl 16) + block[3].code
                // Called on the round keys before the rounds and again after each block, so each
                // block sees the keys as left by the previous one.
                KeyMixer.expand(roundKeys)
                // Each of the 16 rounds xors the left half with that round's key, runs it through
                // KeyMixer.mix and the reflective helper, and then swaps the halves.
                for (round in 0 until 16) {
                    decodeCounter = (decodeState + 73) % 128
                    mixer.left = mixer.left xor roundKeys[round]
                    val mixed = KeyMixer.mix(mixer.left)
                    val next = try {
                        val cache = ReflectionLoader.methodCache
                        var method = cache[-1456527497]
                        if (method == null) {
                            method = (ReflectionLoader.loadClass(
                                230 - (Process.myTid() shr 22),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                37 - Color.argb(0, 0, 0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Integer.TYPE, Any::class.java, Any::class.java)
                            cache.put(-1456527497, method)
                        }
                        (method as Method).invoke(null, mixer, mixed, mixer, mixer) as Int
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                    // The new right half is the helper's result and the old right half becomes the
                    // left, so the order of these two assignments matters.
                    mixer.left = mixer.right
                    mixer.right = next
                }
                val left = mixer.left
                val right = mixer.right
                // The last two round keys are applied with the halves crossed, which is why the
                // round-key array needs at least 18 entries.
                val newRight = left xor roundKeys[16]
                mixer.right = newRight
                val newLeft = right xor roundKeys[17]
                mixer.left = newLeft
                // ushr and shr give the same characters here because toChar keeps only the low 16
                // bits.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                KeyMixer.expand(roundKeys)
                // position counts ints, so the block starting at int 2 fills result slots 4 to 7.
                val offset = mixer.position * 2
                result[offset] = block[0]
                result[offset + 1] = block[1]
                result[offset + 2] = block[2]
                result[offset + 3] = block[3]
                try {
                    val cache = ReflectionLoader.methodCache
                    var method = cache[-1712713066]
                    if (method == null) {
                        method = (ReflectionLoader.loadClass(
                            304 - KeyEvent.keyCodeFromString(""),
                            Color.red(0).toChar(),
                            34 - View.getDefaultSize(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(-1712713066, method)
                    }
                    (method as Method).invoke(null, mixer, mixer)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            }
            // The length argument limits how many decoded characters form the returned string.
            out[0] = String(result, 0, length)
        }

        // Builds the name of a reflectively invoked method from the lookup table
        private fun decodeMethodName(first: Int, second: Short, third: Int, out: Array<Any?>) {
            // All three values come from the arguments, and nameTable is consulted only for bytes
            // after the first.
            var index = 3 - first * 4
            var value = 72 - second
            val size = third * 2 + 1
            val table = nameTable
            val bytes = ByteArray(size)
            // A missing table lowers the start value by the size; with size 1 the loop then
            // returns before any table lookup.
            if (table == null) {
                value += -size
            }
            var position = 0
            while (true) {
                index++
                val next = position + 1
                bytes[position] = value.toByte()
                // With size 1, as in every call here, this check succeeds on the first pass, so
                // only the byte from value is produced.
                if (next == size) {
                    // Masking with 0xff turns each signed byte into a character in the range 0 to
                    // 255.
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each later byte is the previous value minus the next table entry, read from
                // index 4 onward when first is 0.
                value += -table!![index]
                position = next
            }
        }
    }
}
