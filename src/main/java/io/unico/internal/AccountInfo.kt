/*
 * AccountInfo holds one record of string, long and boolean fields that Gson binds from the JSON
 * keys named in each annotation. It offers a handful of getters, and value equality and hashing
 * that walk the fields in one fixed order, starting with iat. toString builds a label for each
 * field at call time through two companion decoders, decodeChars and decodeShifted. Both decoders
 * call static helpers that they load on first use and keep in DynamicLoader.methodCache. All
 * instances share the companion state: the branch counters that the getters, equals, hashCode and
 * toString advance modulo 128, and the decode tables that the companion init fills before any
 * decoding runs.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Every field is private and starts as null, 0L or false, so a key missing from the JSON keeps
 * that default when Gson builds the object through the no-argument constructor. Only iat, lmd,
 * lma, aid, eat and suspended have accessors here. The other fields are read only by equals,
 * hashCode and toString.
 */
class AccountInfo {

    /**
     * JsonField is Gson's SerializedName under an import alias. The field: use-site target puts
     * the annotation on the backing field, which is what Gson's reflective binding reads, and the
     * string is the exact JSON key.
     */
    @field:JsonField("fp")
    private var fp: String? = null
    @field:JsonField("fms")
    private var fms: String? = null
    @field:JsonField("key")
    private var key: String? = null
    @field:JsonField("type")
    private var type: String? = null
    @field:JsonField("name")
    private var name: String? = null
    @field:JsonField("email")
    private var email: String? = null
    @field:JsonField("company")
    private var company: String? = null
    /**
     * The property name onValue differs from its JSON key "on". Renaming the property leaves the
     * wire format unchanged, while editing the string changes which key is read.
     */
    @field:JsonField("on")
    private var onValue: String? = null

    @field:JsonField("oa")
    private var oa: String? = null
    @field:JsonField("os")
    private var os: String? = null
    /**
     * Long fields default to 0L, so after parsing, a key that was absent and a key sent as 0 look
     * the same.
     */
    @field:JsonField("aa")
    private var aa: Long = 0L
    @field:JsonField("ta")
    private var ta: Long = 0L
    @field:JsonField("ld")
    private var ld: Long = 0L
    @field:JsonField("ls")
    private var ls: String? = null

    /**
     * Booleans default to false, so an absent key reads the same as an explicit false.
     */
    @field:JsonField("suspended")
    private var suspended: Boolean = false
    @field:JsonField("dcv")
    private var dcv: Boolean = false

    @field:JsonField("pmd")
    private var pmd: String? = null
    @field:JsonField("lmd")
    private var lmd: String? = null
    @field:JsonField("lma")
    private var lma: String? = null
    @field:JsonField("umd")
    private var umd: String? = null
    @field:JsonField("amd")
    private var amd: String? = null
    @field:JsonField("ama")
    private var ama: String? = null

    @field:JsonField("mp")
    private var mp: String? = null
    @field:JsonField("ssi")
    private var ssi: Long = 0L

    @field:JsonField("aco")
    private var aco: Long = 0L
    /**
     * The underscore key token_usage maps to the camel-case property tokenUsage, so search by the
     * key string when matching payloads to fields.
     */
    @field:JsonField("token_usage")
    private var tokenUsage: String? = null
    @field:JsonField("fc")
    private var fc: Long = 0L
    @field:JsonField("orv")
    private var orv: Long = 0L
    @field:JsonField("offline")
    private var offline: Boolean = false

    /**
     * The JSON key is the lowercase accountid, not accountId, and Gson matches these keys
     * case-sensitively.
     */
    @field:JsonField("accountid")
    private var accountId: String? = null
    @field:JsonField("pid")
    private var pid: String? = null
    @field:JsonField("lid")
    private var lid: String? = null
    @field:JsonField("aid")
    private var aid: String? = null

    @field:JsonField("lcat")
    private var lcat: Long = 0L
    @field:JsonField("eat")
    private var eat: Long = 0L
    /**
     * This property is stored under the key "leat"; the property name is not derived from the key.
     */
    @field:JsonField("leat")
    private var analysisTime: Long = 0L

    @field:JsonField("laat")
    private var laat: Long = 0L

    @field:JsonField("ssgpeat")
    private var ssgpeat: Long = 0L
    @field:JsonField("marv")
    private var marv: String? = null
    @field:JsonField("pvff")
    private var pvff: String? = null
    @field:JsonField("pvn")
    private var pvn: String? = null

    @field:JsonField("pvdn")
    private var pvdn: String? = null
    /**
     * iat is declared last but comes first in equals, hashCode and toString. Keep that order in
     * mind when adding a field to all three.
     */
    @field:JsonField("iat")
    private var iat: Long = 0L

    /**
     * eatTime delegates to the companion's resolveEat. It wraps this in a one-element array and
     * passes two fixed tags and its identity hash. resolveEat returns eat boxed as Any, and the
     * cast to Long unboxes it. The cast holds because resolveEat's only return is a Long.
     */
    fun eatTime(): Long {
        return resolveEat(arrayOf<Any?>(this), 1381572533, -1381572533, System.identityHashCode(this)) as Long
    }

    /**
     * iat is returned on the path where tick = branchSeed + 123 is odd. For example, branchSeed 0
     * gives tick 123 and branchState 123. Then seed becomes 13, branchState becomes 13, and seed
     * is odd, so the value comes back. branchState is written twice along the way.
     */
    fun iatTime(): Long {
        var seed = branchSeed
        val tick = seed + 123
        branchState = tick % 128
        if ((if (tick % 2 == 0) 81 else 12) != 81) {
            val value = this.iat
            seed += 13
            branchState = seed % 128
            if ((if (seed % 2 == 0) 0 else 1) == 1) {
                return value
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * lmd is read after the first tick and before the second. Both ticks come from the same
     * snapshot of branchState (state + 101 and state + 119), and each writes branchSeed, so only
     * the second write survives. For example, state 1 gives 102 and then 120.
     */
    fun lmdValue(): String? {
        val state = branchState
        val tick = state + 101
        branchSeed = tick % 128
        val parity = tick % 2
        val value = this.lmd
        val nextTick = state + 119
        branchSeed = nextTick % 128
        if ((if (nextTick % 2 != 0) 1 else 0) != 0) {
            val divided = 43 / 0
            return value
        }
        return value
    }

    /**
     * Fields are compared in the same order hashCode mixes them, so any two objects judged equal
     * also feed identical values into the hash chain. String? fields compare with Kotlin's !=,
     * which calls equals: contents must match, and two nulls count as a match.
     */
    override fun equals(other: Any?): Boolean {
        // The 18/44 wrapper is true only when other is a different reference. The identical case
        // skips the whole comparison and reaches the final return true.
        if ((if (this === other) 18 else 44) != 18) {
            if (other !is AccountInfo) {
                val tick = branchSeed + 79
                branchState = tick % 128
                return tick % 2 == 0
            }
            // From here on, each plain if returns false as soon as a field differs. Longs and
            // booleans are compared by value.
            if (iat != other.iat) {
                return false
            }
            if (fp != other.fp) {
                return false
            }
            if (fms != other.fms) {
                return false
            }
            if (key != other.key) {
                return false
            }
            if (type != other.type) {
                return false
            }
            if (name != other.name) {
                return false
            }
            if (email != other.email) {
                val tick = branchSeed + 15
                branchState = tick % 128
                return tick % 2 == 0
            }
            if (company != other.company) {
                val tick = branchSeed + 115
                branchState = tick % 128
                val parity = tick % 2
                return false
            }
            if (onValue != other.onValue) {
                return false
            }
            if (oa != other.oa) {
                return false
            }
            if (os != other.os) {
                return false
            }
            // This wrapper and the later ls, ssi, fc and laat wrappers invert the usual early
            // return. The block is entered only when the field is equal. A mismatch skips the
            // block and falls out to a later return false.
            if ((if (aa != other.aa) 0 else 1) != 0) {
                if (ta != other.ta) {
                    return false
                }
                if (ld != other.ld) {
                    return false
                }
                // This is entered only when ls matches. The 1/0 wrapper is true only for equal
                // values, so differing ls falls through to the shared return false.
                if ((if (ls != other.ls) 1 else 0) != 1) {
                    if (suspended != other.suspended) {
                        return false
                    }
                    if (dcv != other.dcv) {
                        return false
                    }
                    if ((if (pmd != other.pmd) 0 else 1) != 1) {
                        val tick = branchState + 25
                        branchSeed = tick % 128
                        return (if (tick % 2 != 0) 0 else 1) == 0
                    }
                    if (lmd != other.lmd) {
                        return false
                    }
                    if (lma != other.lma) {
                        return false
                    }
                    if (umd != other.umd) {
                        val tick = branchState + 21
                        branchSeed = tick % 128
                        return tick % 2 != 0
                    }
                    // Here the wrapper yields 4 only on a mismatch, so unlike the enclosing blocks
                    // this one is an early return false.
                    if ((if (amd != other.amd) 4 else 81) != 81) {
                        return false
                    }
                    if (ama != other.ama) {
                        return false
                    }
                    if (mp != other.mp) {
                        val tick = branchSeed + 103
                        branchState = tick % 128
                        val parity = tick % 2
                        return false
                    }
                    // This is entered only when ssi matches. A mismatch skips everything below and
                    // ends at the shared return false.
                    if ((if (ssi != other.ssi) 0 else 1) != 0) {
                        if (aco != other.aco) {
                            val tick = branchSeed + 31
                            branchState = tick % 128
                            val parity = tick % 2
                            return false
                        }
                        if (tokenUsage != other.tokenUsage) {
                            return false
                        }
                        // This is entered only when fc matches. On a mismatch, control moves to
                        // the counter update after this block and then to the shared return false.
                        if ((if (fc != other.fc) 83 else 64) != 83) {
                            if (orv != other.orv) {
                                return false
                            }
                            if (offline != other.offline) {
                                return false
                            }
                            if (accountId != other.accountId) {
                                return false
                            }
                            if (pid != other.pid) {
                                return false
                            }
                            if (lid != other.lid) {
                                return false
                            }
                            if (aid != other.aid) {
                                return false
                            }
                            if (lcat != other.lcat) {
                                val tick = branchState + 99
                                branchSeed = tick % 128
                                val parity = tick % 2
                                return false
                            }
                            if (eat != other.eat) {
                                return false
                            }
                            if (analysisTime != other.analysisTime) {
                                return false
                            }
                            // This is entered only when laat matches. A differing laat advances
                            // branchSeed and returns false right after the block.
                            if ((if (laat != other.laat) 14 else 2) != 14) {
                                if (ssgpeat != other.ssgpeat) {
                                    return false
                                }
                                if (marv != other.marv) {
                                    return false
                                }
                                if (pvff != other.pvff) {
                                    return false
                                }
                                if (pvn != other.pvn) {
                                    return false
                                }
                                if (pvdn != other.pvdn) {
                                    return false
                                }
                                // Getting here means every field, from iat through pvdn, matched.
                                return true
                            }
                            val tick = branchState + 119
                            branchSeed = tick % 128
                            val parity = tick % 2
                            return false
                        }
                        val tick = branchState + 105
                        branchSeed = tick % 128
                        val parity = tick % 2
                    }
                }
            }
            // This exit is reached when aa, ls, ssi or fc differ, because their inverted wrappers
            // skip the blocks above and land here.
            return false
        }
        return true
    }

    /**
     * lma is returned when the second tick, which is the freshly written branchState plus 11, is
     * even. For example, branchSeed 0 gives branchState 55, then nextTick 66, which is even, so
     * the value is returned and branchSeed becomes 66.
     */
    fun lmaValue(): String? {
        val tick = branchSeed + 55
        val state = (tick % 128).also { branchState = it }
        val parity = tick % 2
        val value = lma
        val nextTick = state + 11
        branchSeed = nextTick % 128
        if ((if (nextTick % 2 != 0) 1 else 0) == 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * The hash starts from iat.hashCode() and multiplies by 31 before adding each following field,
     * in equals's order. Nullable fields go through Kotlin's Any?.hashCode(), which gives 0 for
     * null. Example: iat 1 and a null fp give 1 * 31 + 0 = 31 after two fields. Int overflow wraps
     * around as usual for this pattern.
     */
    override fun hashCode(): Int {
        val tick = branchSeed + 3
        branchState = tick % 128
        val parity = tick % 2
        var result = iat.hashCode()
        result = result * 31 + fp.hashCode()
        result = result * 31 + fms.hashCode()
        result = result * 31 + key.hashCode()
        result = result * 31 + type.hashCode()
        result = result * 31 + name.hashCode()
        result = result * 31 + email.hashCode()
        result = result * 31 + company.hashCode()
        result = result * 31 + onValue.hashCode()
        result = result * 31 + oa.hashCode()
        result = result * 31 + os.hashCode()
        result = result * 31 + aa.hashCode()
        result = result * 31 + ta.hashCode()
        result = result * 31 + ld.hashCode()
        result = result * 31 + ls.hashCode()
        result *= 31
        // Booleans contribute 1 for true and 0 for false. The branch below sets suspendedHash to 1
        // only when it is already 1, so the hash is unchanged and only branchSeed moves.
        var suspendedHash = if (this.suspended) 1 else 0
        val one = 1
        if ((if (suspendedHash != 0) 86 else 33) != 33) {
            val suspendedTick = branchState + 33
            branchSeed = suspendedTick % 128
            val suspendedParity = suspendedTick % 2
            suspendedHash = 1
        }
        result = (result + suspendedHash) * 31
        // dcv follows the same rule: 1 when true, 0 when false. The reassignment inside the branch
        // keeps the value it already had.
        var dcvHash = if (this.dcv) 1 else 0
        if (dcvHash != 0) {
            val dcvTick = branchState + 13
            branchSeed = dcvTick % 128
            val dcvParity = dcvTick % 2
            dcvHash = 1
        }
        // pmd and lmd are folded into one expression. The multiply by 31 before each addition
        // keeps the same chain shape as the one-field-per-line steps.
        result = ((result + dcvHash) * 31 + pmd.hashCode()) * 31 + lmd.hashCode()
        result *= 31
        val lmaText = lma
        // lma is hashed with an explicit null check that gives 0, the same value Any?.hashCode()
        // gives for null, so this field behaves like the other nullable ones.
        result += if ((if (lmaText == null) 1 else 0) != 0) 0 else lmaText.hashCode()
        result = result * 31 + umd.hashCode()
        result = result * 31 + amd.hashCode()
        result = result * 31 + ama.hashCode()
        result = result * 31 + mp.hashCode()
        result = result * 31 + ssi.hashCode()
        result = result * 31 + aco.hashCode()
        result = result * 31 + tokenUsage.hashCode()
        result = result * 31 + fc.hashCode()
        result = result * 31 + orv.hashCode()
        result *= 31
        val offlineHash = if (this.offline) 1 else 0
        // offline adds 1 when true and 0 when false. Both arms of the wrapper produce that same
        // value: one when the flag is set, offlineHash itself when it is 0.
        result += if ((if (offlineHash != 0) 1 else 0) != 1) offlineHash else one
        result = result * 31 + accountId.hashCode()
        result = result * 31 + pid.hashCode()
        result = result * 31 + lid.hashCode()
        result = result * 31 + aid.hashCode()
        result = result * 31 + lcat.hashCode()
        result = result * 31 + eat.hashCode()
        result = result * 31 + analysisTime.hashCode()
        result = result * 31 + laat.hashCode()
        result = result * 31 + ssgpeat.hashCode()
        result = result * 31 + marv.hashCode()
        result = result * 31 + pvff.hashCode()
        result = result * 31 + pvn.hashCode()
        result = result * 31 + pvdn.hashCode()
        return result
    }

    /**
     * suspended is returned unchanged whatever the counters hold. The two ticks only write
     * branchSeed and then branchState; the parity values are not used.
     */
    fun isSuspended(): Boolean {
        val tick = branchState + 49
        val seed = (tick % 128).also { branchSeed = it }
        val parity = tick % 2
        val value = this.suspended
        val nextTick = seed + 41
        branchState = nextTick % 128
        val nextParity = nextTick % 2
        return value
    }

    /**
     * Each field's label is built at call time by one of the two companion decoders, which writes
     * into a one-slot out array. The label is then interned, so repeated calls share one String
     * instance per label. The result pairs each label with its value, iat first, in equals's
     * order. Kotlin's String.plus prints a null field as the text null.
     */
    override fun toString(): String {
        // The decoder stores its result in element 0 of this array rather than returning it. The
        // cast to String in the next statement fails if the slot is left null.
        val iatOut = arrayOfNulls<Any>(1)
        // For decodeChars, the arguments are the seed char, the start offset into encodedChars and
        // the label length. Each one is computed from platform calls on fixed inputs rather than
        // written as a single literal.
        decodeChars(
            (-16777216 - Color.rgb(0, 0, 0)).toChar(),
            ViewConfiguration.getEdgeSlop() shr 16,
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 25,
            iatOut
        )
        val iatLabel = (iatOut[0] as String).intern()

        val fpOut = arrayOfNulls<Any>(1)
        // For decodeShifted, the arguments are the length, whether to reverse, the base added to
        // each source char, the left-rotation count, the source string and the out slot.
        decodeShifted(
            6 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
            true,
            227 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0),
            5 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
            "",
            fpOut
        )
        val fpLabel = (fpOut[0] as String).intern()

        val fmsOut = arrayOfNulls<Any>(1)
        decodeChars(
            (SystemClock.elapsedRealtime().compareTo(0L) + 2769).toChar(),
            android.os.Process.getElapsedCpuTime().compareTo(0L) + 24,
            6 - Drawable.resolveOpacity(0, 0),
            fmsOut
        )
        val fmsLabel = (fmsOut[0] as String).intern()

        val keyOut = arrayOfNulls<Any>(1)
        decodeChars(
            (MotionEvent.axisFromString("") + 1).toChar(),
            31 - View.combineMeasuredStates(0, 0),
            TextUtils.getOffsetAfter("", 0) + 6,
            keyOut
        )
        val keyLabel = (keyOut[0] as String).intern()

        val typeOut = arrayOfNulls<Any>(1)
        decodeChars(
            CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toChar(),
            38 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 6,
            typeOut
        )
        val typeLabel = (typeOut[0] as String).intern()

        val nameOut = arrayOfNulls<Any>(1)
        decodeChars(
            (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toChar(),
            44 - View.resolveSizeAndState(0, 0, 0),
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 7,
            nameOut
        )
        val nameLabel = (nameOut[0] as String).intern()

        val emailOut = arrayOfNulls<Any>(1)
        decodeChars(
            (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
            51 - (ViewConfiguration.getJumpTapTimeout() shr 16),
            7 - KeyEvent.getModifierMetaStateMask().toByte(),
            emailOut
        )
        val emailLabel = (emailOut[0] as String).intern()

        val companyOut = arrayOfNulls<Any>(1)
        decodeShifted(
            ExpandableListView.getPackedPositionType(0L) + 10,
            false,
            Drawable.resolveOpacity(0, 0) + 246,
            2 - TextUtils.lastIndexOf("", '0', 0, 0),
            "",
            companyOut
        )
        val companyLabel = (companyOut[0] as String).intern()

        val onValueOut = arrayOfNulls<Any>(1)
        decodeShifted(
            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 4,
            true,
            Drawable.resolveOpacity(0, 0) + 228,
            AudioTrack.getMaxVolume().compareTo(0.0f),
            "",
            onValueOut
        )
        val onValueLabel = (onValueOut[0] as String).intern()

        val oaOut = arrayOfNulls<Any>(1)
        decodeShifted(
            KeyEvent.getModifierMetaStateMask().toByte() + 6,
            true,
            Gravity.getAbsoluteGravity(0, 0) + 226,
            1 - Color.red(0),
            "",
            oaOut
        )
        val oaLabel = (oaOut[0] as String).intern()

        val osOut = arrayOfNulls<Any>(1)
        decodeChars(
            View.resolveSize(0, 0).toChar(),
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 59,
            4 - TextUtils.lastIndexOf("", '0', 0),
            osOut
        )
        val osLabel = (osOut[0] as String).intern()

        val aaOut = arrayOfNulls<Any>(1)
        decodeShifted(
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 5,
            false,
            223 - AudioTrack.getMinVolume().compareTo(0.0f),
            -16777214 - Color.rgb(0, 0, 0),
            "",
            aaOut
        )
        val aaLabel = (aaOut[0] as String).intern()

        val taOut = arrayOfNulls<Any>(1)
        decodeChars(
            (TextUtils.getOffsetBefore("", 0) + 50719).toChar(),
            64 - View.MeasureSpec.getSize(0),
            TextUtils.indexOf("", "", 0) + 5,
            taOut
        )
        val taLabel = (taOut[0] as String).intern()

        val ldOut = arrayOfNulls<Any>(1)
        decodeChars(
            (25383 - TextUtils.indexOf("", '0', 0)).toChar(),
            68 - TextUtils.lastIndexOf("", '0'),
            Color.rgb(0, 0, 0) + 16777221,
            ldOut
        )
        val ldLabel = (ldOut[0] as String).intern()

        val lsOut = arrayOfNulls<Any>(1)
        decodeChars(
            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
            SystemClock.elapsedRealtime().compareTo(0L) + 73,
            5 - View.MeasureSpec.getMode(0),
            lsOut
        )
        val lsLabel = (lsOut[0] as String).intern()

        val suspendedOut = arrayOfNulls<Any>(1)
        decodeShifted(
            13 - AudioTrack.getMaxVolume().compareTo(0.0f),
            true,
            249 - View.MeasureSpec.makeMeasureSpec(0, 0),
            13 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
            "",
            suspendedOut
        )
        val suspendedLabel = (suspendedOut[0] as String).intern()

        val dcvOut = arrayOfNulls<Any>(1)
        decodeChars(
            (4685 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
            AudioTrack.getMinVolume().compareTo(0.0f) + 79,
            (ViewConfiguration.getLongPressTimeout() shr 16) + 6,
            dcvOut
        )
        val dcvLabel = (dcvOut[0] as String).intern()

        val pmdOut = arrayOfNulls<Any>(1)
        decodeShifted(
            6 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f),
            true,
            232 - TextUtils.indexOf("", '0', 0, 0),
            5 - KeyEvent.normalizeMetaState(0),
            "",
            pmdOut
        )
        val pmdLabel = (pmdOut[0] as String).intern()

        val lmdOut = arrayOfNulls<Any>(1)
        decodeShifted(
            6 - (android.os.Process.myTid() shr 22),
            true,
            SystemClock.elapsedRealtimeNanos().compareTo(0L) + 231,
            3 - KeyEvent.getDeadChar(0, 0),
            "",
            lmdOut
        )
        val lmdLabel = (lmdOut[0] as String).intern()

        val lmaOut = arrayOfNulls<Any>(1)
        decodeShifted(
            6 - (ViewConfiguration.getJumpTapTimeout() shr 16),
            true,
            232 - TextUtils.indexOf("", "", 0, 0),
            Color.rgb(0, 0, 0) + 16777222,
            "",
            lmaOut
        )
        val lmaLabel = (lmaOut[0] as String).intern()

        val umdOut = arrayOfNulls<Any>(1)
        decodeChars(
            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
            85 - TextUtils.indexOf("", "", 0, 0),
            (ViewConfiguration.getScrollBarSize() shr 8) + 6,
            umdOut
        )
        val umdLabel = (umdOut[0] as String).intern()

        val amdOut = arrayOfNulls<Any>(1)
        decodeChars(
            View.MeasureSpec.getMode(0).toChar(),
            91 - (android.os.Process.myPid() shr 22),
            ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 7,
            amdOut
        )
        val amdLabel = (amdOut[0] as String).intern()

        val amaOut = arrayOfNulls<Any>(1)
        decodeChars(
            ExpandableListView.getPackedPositionType(0L).toChar(),
            96 - ExpandableListView.getPackedPositionChild(0L),
            TextUtils.indexOf("", "", 0) + 6,
            amaOut
        )
        val amaLabel = (amaOut[0] as String).intern()

        val mpOut = arrayOfNulls<Any>(1)
        decodeChars(
            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
            Color.green(0) + 103,
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 5,
            mpOut
        )
        val mpLabel = (mpOut[0] as String).intern()

        val ssiOut = arrayOfNulls<Any>(1)
        decodeChars(
            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 13154).toChar(),
            ExpandableListView.getPackedPositionType(0L) + 108,
            6 - ExpandableListView.getPackedPositionType(0L),
            ssiOut
        )
        val ssiLabel = (ssiOut[0] as String).intern()

        val acoOut = arrayOfNulls<Any>(1)
        decodeChars(
            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
            KeyEvent.getDeadChar(0, 0) + 114,
            6 - (ViewConfiguration.getPressedStateDuration() shr 16),
            acoOut
        )
        val acoLabel = (acoOut[0] as String).intern()

        val tokenUsageOut = arrayOfNulls<Any>(1)
        decodeShifted(
            14 - TextUtils.getCapsMode("", 0, 0),
            false,
            TextUtils.indexOf("", "", 0, 0) + 250,
            Gravity.getAbsoluteGravity(0, 0) + 9,
            "",
            tokenUsageOut
        )
        val tokenUsageLabel = (tokenUsageOut[0] as String).intern()

        val fcOut = arrayOfNulls<Any>(1)
        decodeChars(
            PointF.length(0.0f, 0.0f).compareTo(0.0f).toChar(),
            120 - (ViewConfiguration.getTapTimeout() shr 16),
            5 - View.MeasureSpec.getMode(0),
            fcOut
        )
        val fcLabel = (fcOut[0] as String).intern()

        val orvOut = arrayOfNulls<Any>(1)
        decodeShifted(
            7 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            false,
            (android.os.Process.myPid() shr 22) + 237,
            TextUtils.getOffsetAfter("", 0) + 6,
            "",
            orvOut
        )
        val orvLabel = (orvOut[0] as String).intern()

        val offlineOut = arrayOfNulls<Any>(1)
        decodeChars(
            (ExpandableListView.getPackedPositionType(0L) + 60732).toChar(),
            125 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
            KeyEvent.getDeadChar(0, 0) + 10,
            offlineOut
        )
        val offlineLabel = (offlineOut[0] as String).intern()

        val accountIdOut = arrayOfNulls<Any>(1)
        decodeShifted(
            12 - (ViewConfiguration.getPressedStateDuration() shr 16),
            false,
            247 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2,
            "",
            accountIdOut
        )
        val accountIdLabel = (accountIdOut[0] as String).intern()

        val pidOut = arrayOfNulls<Any>(1)
        decodeChars(
            (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
            Color.red(0) + 135,
            7 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
            pidOut
        )
        val pidLabel = (pidOut[0] as String).intern()

        val lidOut = arrayOfNulls<Any>(1)
        decodeShifted(
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 6,
            true,
            -16776984 - Color.rgb(0, 0, 0),
            7 - android.os.Process.getElapsedCpuTime().compareTo(0L),
            "",
            lidOut
        )
        val lidLabel = (lidOut[0] as String).intern()

        val aidOut = arrayOfNulls<Any>(1)
        decodeShifted(
            TextUtils.indexOf("", '0') + 7,
            false,
            TextUtils.lastIndexOf("", '0', 0, 0) + 231,
            4 - Color.argb(0, 0, 0, 0),
            "",
            aidOut
        )
        val aidLabel = (aidOut[0] as String).intern()

        val lcatOut = arrayOfNulls<Any>(1)
        decodeShifted(
            7 - PointF.length(0.0f, 0.0f).compareTo(0.0f),
            false,
            236 - (ViewConfiguration.getScrollBarSize() shr 8),
            CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 5,
            "",
            lcatOut
        )
        val lcatLabel = (lcatOut[0] as String).intern()

        val eatOut = arrayOfNulls<Any>(1)
        decodeChars(
            View.getDefaultSize(0, 0).toChar(),
            TextUtils.getOffsetBefore("", 0) + 141,
            View.combineMeasuredStates(0, 0) + 6,
            eatOut
        )
        val eatLabel = (eatOut[0] as String).intern()

        val analysisTimeOut = arrayOfNulls<Any>(1)
        decodeShifted(
            TextUtils.indexOf("", "") + 7,
            false,
            (ViewConfiguration.getScrollBarSize() shr 8) + 236,
            (android.os.Process.myPid() shr 22) + 6,
            "",
            analysisTimeOut
        )
        val analysisTimeLabel = (analysisTimeOut[0] as String).intern()

        val laatOut = arrayOfNulls<Any>(1)
        decodeShifted(
            8 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
            false,
            View.resolveSize(0, 0) + 236,
            6 - PointF.length(0.0f, 0.0f).compareTo(0.0f),
            "",
            laatOut
        )
        val laatLabel = (laatOut[0] as String).intern()

        val ssgpeatOut = arrayOfNulls<Any>(1)
        decodeChars(
            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 146,
            11 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            ssgpeatOut
        )
        val ssgpeatLabel = (ssgpeatOut[0] as String).intern()

        val marvOut = arrayOfNulls<Any>(1)
        decodeShifted(
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 7,
            true,
            239 - View.MeasureSpec.makeMeasureSpec(0, 0),
            TextUtils.indexOf("", '0', 0, 0) + 7,
            "",
            marvOut
        )
        val marvLabel = (marvOut[0] as String).intern()

        val pvffOut = arrayOfNulls<Any>(1)
        decodeShifted(
            SystemClock.elapsedRealtimeNanos().compareTo(0L) + 6,
            false,
            237 - TextUtils.indexOf("", '0', 0, 0),
            1 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            "",
            pvffOut
        )
        val pvffLabel = (pvffOut[0] as String).intern()

        val pvnOut = arrayOfNulls<Any>(1)
        decodeShifted(
            Color.red(0) + 6,
            true,
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 236,
            3 - android.os.Process.getElapsedCpuTime().compareTo(0L),
            "",
            pvnOut
        )
        val pvnLabel = (pvnOut[0] as String).intern()

        val pvdnOut = arrayOfNulls<Any>(1)
        decodeChars(
            (View.getDefaultSize(0, 0) + 47294).toChar(),
            157 - (ViewConfiguration.getLongPressTimeout() shr 16),
            TextUtils.indexOf("", '0') + 8,
            pvdnOut
        )
        val pvdnLabel = (pvdnOut[0] as String).intern()

        // Labels and values alternate in one concatenation. Longs and booleans print in their
        // usual decimal and true/false forms. The trailing empty string adds nothing.
        val text = iatLabel + iat + fpLabel + fp + fmsLabel + fms + keyLabel + key + typeLabel + type +
            nameLabel + name + emailLabel + email + companyLabel + company + onValueLabel + onValue +
            oaLabel + oa + osLabel + os + aaLabel + aa + taLabel + ta + ldLabel + ld + lsLabel + ls +
            suspendedLabel + suspended + dcvLabel + dcv + pmdLabel + pmd + lmdLabel + lmd + lmaLabel + lma +
            umdLabel + umd + amdLabel + amd + amaLabel + ama + mpLabel + mp + ssiLabel + ssi + acoLabel + aco +
            tokenUsageLabel + tokenUsage + fcLabel + fc + orvLabel + orv + offlineLabel + offline +
            accountIdLabel + accountId + pidLabel + pid + lidLabel + lid + aidLabel + aid + lcatLabel + lcat +
            eatLabel + eat + analysisTimeLabel + analysisTime + laatLabel + laat + ssgpeatLabel + ssgpeat +
            marvLabel + marv + pvffLabel + pvff + pvnLabel + pvn + pvdnLabel + pvdn + ""
        val tick = branchSeed + 121
        branchState = tick % 128
        if ((if (tick % 2 == 0) 0 else 1) != 1) {
            val divided = 13 / 0
            return text
        }
        return text
    }

    /**
     * aid is returned unchanged. Both ticks come from the same branchState snapshot (state + 73
     * and state + 57) and both write branchSeed, so the second overwrites the first. For example,
     * state 1 leaves branchSeed at 58.
     */
    fun aidValue(): String? {
        val state = branchState
        val tick = state + 73
        branchSeed = tick % 128
        val parity = tick % 2
        val value = this.aid
        val nextTick = state + 57
        branchSeed = nextTick % 128
        val nextParity = nextTick % 2
        return value
    }

    /**
     * The companion holds state shared by every instance: the decode table, four counters, the
     * keys passed to the decode helpers, and the char source for decodeChars. Every counter write
     * is reduced modulo 128.
     */
    companion object {
        // Byte table used to build reflective method names
        private var decodeTable: ByteArray? = null
        private var decodeTableSeed = 0

        // Opaque branch counters
        private var decodeSeed = 0
        private var decodeState = 1
        /**
         * The getters, equals, hashCode and toString advance these two counters. They start at 0
         * and 1 and only ever get non-negative amounts added before the mod 128, so they stay
         * within 0..127.
         */
        private var branchSeed = 0
        private var branchState = 1

        /**
         * charKey goes to the four-argument helper in decodeChars as its third argument, next to
         * the mixed value, the position and the seed char's code.
         */
        private var charKey = -1439800531808941588L
        /**
         * decodeChars reads its source chars from here at index offset + position.
         */
        private var encodedChars = charArrayOf()
        /**
         * shiftKey goes to the two-int helper in decodeShifted as its second argument, after the
         * base-shifted char code.
         */
        private var shiftKey = 281096008

        /**
         * This runs when the companion is first initialized, before any decoder or counter here is
         * used, so decodeTable is non-null by the time decodeName reads it.
         */
        init {
            initTables()
        }

        // Decodes a label from the encoded char table through reflectively loaded helpers
        private fun decodeChars(seed: Char, offset: Int, length: Int, out: Array<Any?>) {
            // decodeChars works in two phases. The first fills values with one decoded long per
            // position using reflectively loaded helpers. The second narrows each long to a char
            // and writes the string to out[0]. Nothing in either loop increments state.position
            // itself. Progress depends on the helper that receives state twice, which is called
            // once per position in both phases.
            val state = DecodeState()
            // This holds one long per output char. It is filled during the first phase and
            // narrowed to chars in the second.
            val values = LongArray(length)
            state.position = 0
            while (true) {
                val position = state.position
                // Once state.position reaches length, every slot of values is filled and the
                // second phase begins with the position reset to 0.
                if (position >= length) {
                    val chars = CharArray(length)
                    state.position = 0
                    var tick = decodeState + 119
                    while (true) {
                        decodeSeed = tick % 128
                        val parity = tick % 2
                        val index = state.position
                        // The 70/59 wrapper yields 70 while positions remain. Otherwise the
                        // finished chars become the output string and the method returns.
                        if ((if (index < length) 70 else 59) != 70) {
                            out[0] = String(chars)
                            return
                        }
                        val innerTick = decodeSeed + 29
                        decodeState = innerTick % 128
                        if (innerTick % 2 == 0) {
                            // toInt().toChar() keeps only the low 16 bits of each decoded long.
                            // For example, 65601L becomes 65 and then 'A'.
                            chars[index] = values[index].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = state
                                args[0] = state
                                // Method lookups are cached in DynamicLoader.methodCache under a
                                // fixed int key. The class load and name decoding run only on the
                                // first miss, and every call site that needs this helper uses the
                                // same key, so whichever branch runs first fills the entry for all
                                // of them.
                                val cache = DynamicLoader.methodCache
                                var method = cache[-1194205056]
                                if (method == null) {
                                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                    // DynamicLoader.loadClass takes three arguments built from
                                    // platform calls on fixed inputs. Each call site builds them
                                    // from different expressions. The returned object is cast to
                                    // Class so that getMethod can look up the two-Object static
                                    // helper.
                                    val type = DynamicLoader.loadClass(
                                        packedPosition.compareTo(0L) + 1088,
                                        ((ViewConfiguration.getJumpTapTimeout() shr 16) + 18491).toChar(),
                                        (ViewConfiguration.getPressedStateDuration() shr 16) + 35
                                    ) as Class<*>
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0x27, nameOut)
                                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    cache[-1194205056] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                // Method.invoke wraps anything the target throws in
                                // InvocationTargetException. Rethrowing the cause surfaces the
                                // helper's own exception, and an exception without a cause is
                                // rethrown as it is.
                                throw e.cause ?: e
                            }
                            val divided = 29 / 0
                        } else {
                            // This branch is taken when the inner tick is odd. It does the same
                            // narrowing and state call as the even branch, with different
                            // expressions feeding loadClass on a cache miss.
                            chars[index] = values[index].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = state
                                args[0] = state
                                val cache = DynamicLoader.methodCache
                                var method = cache[-1194205056]
                                if (method == null) {
                                    val classId = 1086 - MotionEvent.axisFromString("")
                                    val minVolume = AudioTrack.getMinVolume()
                                    val type = DynamicLoader.loadClass(
                                        classId,
                                        (18491 - minVolume.compareTo(0.0f)).toChar(),
                                        35 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                                    ) as Class<*>
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0x27, nameOut)
                                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    cache[-1194205056] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        tick = decodeState + 27
                    }
                } else {
                    // The parity of decodeState + 101 picks one of two branches. Both run the same
                    // three helper calls per position and differ only in how the class-loading
                    // arguments are built on a cache miss.
                    val tick = decodeState + 101
                    decodeSeed = tick % 128
                    if ((if (tick % 2 != 0) 13 else 25) != 25) {
                        // This reads the encoded char at offset + position. offset + length must
                        // stay within encodedChars, or the read throws
                        // ArrayIndexOutOfBoundsException.
                        val encoded = encodedChars[offset + position]
                        val cache = DynamicLoader.methodCache
                        val mixed = try {
                            val args = arrayOf<Any?>(encoded.code)
                            var method = cache[-591996284]
                            if (method == null) {
                                val type = DynamicLoader.loadClass(
                                    2683 - ImageFormat.getBitsPerPixel(0),
                                    (29447 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                    42 - TextUtils.lastIndexOf("", '0', 0, 0)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x25, nameOut)
                                // The lookup asks for a static method taking a primitive int. The
                                // boxed char code in args is unboxed by reflection on invoke, and
                                // the Long result is unboxed by the cast.
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-591996284] = method
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val currentPosition = state.position.toLong()
                        val key = charKey
                        // The four-argument helper receives the mixed value, the current position
                        // as a Long, charKey and the seed char's code. This order matches the
                        // long, long, long, int signature looked up on a cache miss.
                        val decoded = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = seed.code
                            args[2] = key
                            args[1] = currentPosition
                            args[0] = mixed
                            var method = cache[1636254147]
                            if (method == null) {
                                val classId = 1208 - MotionEvent.axisFromString("")
                                val minVolume = AudioTrack.getMinVolume()
                                val type = DynamicLoader.loadClass(
                                    classId,
                                    minVolume.compareTo(0.0f).toChar(),
                                    41 - View.getDefaultSize(0, 0)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x23, nameOut)
                                val methodName = nameOut[0] as String
                                val types = arrayOfNulls<Class<*>>(4)
                                val longType = Long::class.javaPrimitiveType
                                types[0] = longType
                                types[1] = longType
                                types[2] = longType
                                types[3] = Int::class.javaPrimitiveType
                                method = type.getMethod(methodName, *types)
                                cache[1636254147] = method
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The decoded long is stored at position, which was read before the state
                        // helper runs. Later writes therefore do not depend on the helper's effect
                        // on state.position until the next pass.
                        values[position] = decoded
                        // The two-Object helper receives the same DecodeState in both slots. Its
                        // cache key is shared with the second phase, so one lookup serves both
                        // phases.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = cache[-1194205056]
                            if (method == null) {
                                val type = DynamicLoader.loadClass(
                                    TextUtils.indexOf("", '0', 0) + 1088,
                                    (18491 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                    Gravity.getAbsoluteGravity(0, 0) + 35
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x27, nameOut)
                                method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[-1194205056] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // This is the odd-parity branch. It runs the same encoded-char read, mix,
                        // decode and state-advance steps, storing into values[position] exactly as
                        // the other branch does.
                        val encoded = encodedChars[offset + position]
                        val cache = DynamicLoader.methodCache
                        val mixed = try {
                            val args = arrayOf<Any?>(encoded.code)
                            var method = cache[-591996284]
                            if (method == null) {
                                val classId = 2683 - MotionEvent.axisFromString("")
                                val classKey = (29447 - TextUtils.getTrimmedLength("")).toChar()
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val type = DynamicLoader.loadClass(
                                    classId,
                                    classKey,
                                    complexToFloat.compareTo(0.0f) + 43
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x25, nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-591996284] = method
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val currentPosition = state.position.toLong()
                        val key = charKey
                        val decoded = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = seed.code
                            args[2] = key
                            args[1] = currentPosition
                            args[0] = mixed
                            var method = cache[1636254147]
                            if (method == null) {
                                val type = DynamicLoader.loadClass(
                                    Gravity.getAbsoluteGravity(0, 0) + 1209,
                                    View.combineMeasuredStates(0, 0).toChar(),
                                    40 - MotionEvent.axisFromString("")
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x23, nameOut)
                                val methodName = nameOut[0] as String
                                val types = arrayOfNulls<Class<*>>(4)
                                val longType = Long::class.javaPrimitiveType
                                types[0] = longType
                                types[1] = longType
                                types[2] = longType
                                types[3] = Int::class.javaPrimitiveType
                                method = type.getMethod(methodName, *types)
                                cache[1636254147] = method
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        values[position] = decoded
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = cache[-1194205056]
                            if (method == null) {
                                val type = DynamicLoader.loadClass(
                                    1087 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                    (18491 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                    Color.argb(0, 0, 0, 0) + 35
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x27, nameOut)
                                method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[-1194205056] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }
        }

        // Decodes a label by shifting, rotating and optionally reversing its chars
        private fun decodeShifted(
            length: Int,
            reverse: Boolean,
            base: Int,
            rotation: Int,
            source: String?,
            out: Array<Any?>,
        ) {
            val tick = decodeSeed + 77
            decodeState = tick % 128
            val parity = tick % 2
            // The 11/75 wrapper picks the char array only for a non-null source. Whenever length
            // is above zero, source must be non-null and hold at least length chars, because the
            // loop below dereferences chars with !! at each position.
            val chars: CharArray? = if ((if (source != null) 11 else 75) != 75) source?.toCharArray() else null
            val state = ShiftState()
            var result = CharArray(length)
            state.position = 0
            while (true) {
                val position = state.position
                // Once every position holds a transformed char, the result is rotated and then
                // optionally reversed before being written out.
                if (position >= length) {
                    // This is a left rotation: copy[rotation until length] comes first, then
                    // copy[0 until rotation]. For example, length 5 and rotation 2 turn abcde into
                    // cdeab. A zero or negative rotation skips this step, and a rotation above
                    // length makes System.arraycopy throw.
                    if (rotation > 0) {
                        state.rotation = rotation
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        val firstRotation = state.rotation
                        System.arraycopy(copy, 0, result, length - firstRotation, firstRotation)
                        val secondRotation = state.rotation
                        System.arraycopy(copy, secondRotation, result, 0, length - secondRotation)
                        val rotationTick = decodeSeed + 61
                        decodeState = rotationTick % 128
                        val rotationParity = rotationTick % 2
                    }
                    // Reversal builds a fresh array and swaps it in only after every index is
                    // filled, so reads from result never see a half-reversed array.
                    if ((if (reverse) 1 else 0) == 1) {
                        val reverseTick = decodeSeed + 81
                        decodeState = reverseTick % 128
                        val reverseParity = reverseTick % 2
                        val reversed = CharArray(length)
                        state.position = 0
                        while (true) {
                            val index = state.position
                            if (index >= length) {
                                result = reversed
                                break
                            }
                            val stepTick = decodeState + 105
                            decodeSeed = stepTick % 128
                            if ((if (stepTick % 2 != 0) 0 else 1) != 0) {
                                // Even step ticks copy from the mirror position, so with length 5,
                                // index 0 takes result[4] and index 4 takes result[0].
                                reversed[index] = result[length - index - 1]
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = state
                                    args[0] = state
                                    val cache = DynamicLoader.methodCache
                                    var method = cache[2117455044]
                                    if (method == null) {
                                        val type = DynamicLoader.loadClass(
                                            TextUtils.indexOf("", "", 0) + 2424,
                                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                            34 - KeyEvent.normalizeMetaState(0)
                                        ) as Class<*>
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeName(0, 0, 0, nameOut)
                                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                        cache[2117455044] = method
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            } else {
                                reversed[index] = result[(length / index) shl 1]
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = state
                                    args[0] = state
                                    val cache = DynamicLoader.methodCache
                                    var method = cache[2117455044]
                                    if (method == null) {
                                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                        val type = DynamicLoader.loadClass(
                                            2425 - elapsedRealtimeNanos.compareTo(0L),
                                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                            Color.blue(0) + 34
                                        ) as Class<*>
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeName(0, 0, 0, nameOut)
                                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                        cache[2117455044] = method
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                        }
                    }
                    // The output is the rotated and possibly reversed array, handed back through
                    // out[0] like decodeChars does.
                    out[0] = String(result)
                    return
                }
                state.current = chars!![position]
                // Each source char is first offset by base, so base 3 turns 'a' into 'd'. The
                // helper then replaces it with the char it returns for that code and shiftKey.
                result[position] = (base + state.current.code).toChar()
                val shifted = result[position]
                val key = shiftKey
                val cache = DynamicLoader.methodCache
                val charValue = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = key
                    args[0] = shifted.code
                    var method = cache[-682669314]
                    if (method == null) {
                        val type = DynamicLoader.loadClass(
                            2805 - TextUtils.indexOf("", ""),
                            (-16729216 - Color.rgb(0, 0, 0)).toChar(),
                            Drawable.resolveOpacity(0, 0) + 25
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0x37, nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(2)
                        types[0] = Int::class.javaPrimitiveType
                        // Both parameter types are primitive int, matching the shifted char code
                        // and shiftKey placed in args. The boxed Char result is unboxed by the
                        // cast.
                        types[1] = types[0]
                        method = type.getMethod(methodName, *types)
                        cache[-682669314] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The helper's char overwrites the base-shifted value at the same position, so the
                // rotation and reversal later work on helper output only.
                result[position] = charValue
                // The state-advancing helper here has its own cache key, separate from the one
                // decodeChars uses, although both are looked up with a two-Object signature.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = cache[2117455044]
                    if (method == null) {
                        val type = DynamicLoader.loadClass(
                            2423 - TextUtils.indexOf("", '0', 0),
                            (TextUtils.indexOf("", '0') + 1).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 35
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[2117455044] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        @JvmStatic
        fun resolveEat(args: Array<Any?>, tag: Int, negatedTag: Int, identityHash: Int): Any {
            val info = args[0] as AccountInfo
            val tick = branchState + 45
            val seed = (tick % 128).also { branchSeed = it }
            val parity = tick % 2
            val value = info.eat
            val nextTick = seed + 17
            branchState = nextTick % 128
            val nextParity = nextTick % 2
            return value
        }

        // Builds a reflective method name from the byte table
        @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeName(offsetSeed: Short, lengthSeed: Short, valueSeed: Byte, out: Array<Any?>) {
            // length = 1 - lengthSeed * 3, so the lengthSeed of 0 used by every call in this class
            // gives a one-byte name. index starts at 4 - offsetSeed * 4 and value at valueSeed +
            // 67.
            val length = 1 - lengthSeed * 3
            var index = 4 - offsetSeed * 4
            var value = valueSeed + 67
            val table = decodeTable
            val bytes = ByteArray(length)
            val last = length - 1
            var position: Int
            // With a null table, the first step moves index forward and adds last to value. For a
            // one-byte name last is 0, so value is unchanged.
            if (table == null) {
                position = 0
                index++
                value = last + value
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                // With length 1, position 0 already equals last. The method therefore returns
                // after writing one byte and never reads the table.
                if (position == last) {
                    // The deprecated String(byte[], int hibyte) constructor makes each char from
                    // hibyte 0 and the byte's low 8 bits, which is why DEPRECATION is suppressed.
                    // java.lang.String is named explicitly because Kotlin maps String to its own
                    // type, hence the second suppression.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // For longer names, each following byte is the previous value plus the next table
                // entry, a running sum. toByte() keeps only the low 8 bits when the sum overflows.
                val step = table!![index]
                position++
                index++
                value += step
            }
        }

        /**
         * initTables is called from the companion init. It replaces decodeTable with an empty
         * array and sets decodeTableSeed, so decodeName takes its non-null branch from then on.
         */
        @JvmStatic
        internal fun initTables() {
            decodeTable = byteArrayOf()
            decodeTableSeed = 135
        }
    }
}
