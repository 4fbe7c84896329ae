/*
 * Integer result codes for a liveness run, matched against the activity result code by
 * LivenessResultContract. SUCCESS equals Activity.RESULT_OK (-1), and most error codes run from 3
 * upward. isOnlineLicenseResultCode groups the licence codes by numeric range, so the range
 * depends on the declared values rather than on their order in the file.
 */
package io.unico.liveness.sdk.core

public object OzLivenessResultCode {

    public const val SUCCESS: Int = -1

    public const val ERROR: Int = 3

    public const val ATTEMPTS_EXHAUSTED_ERROR: Int = 4

    public const val VIDEO_RECORD_ERROR: Int = 5

    public const val NO_ACTIONS_ERROR: Int = 6

    public const val FORCE_CLOSED: Int = 7

    public const val DEVICE_HAS_NO_FRONT_CAMERA: Int = 8

    public const val DEVICE_HAS_NO_MAIN_CAMERA: Int = 9

    public const val DEVICE_CAMERA_CONFIGURATION_NOT_SUPPORTED: Int = 10

    /**
     * LivenessResultContract turns this code into LivenessResult.Timeout.
     */
    public const val FACE_ALIGNMENT_TIMEOUT: Int = 12

    /**
     * LivenessResultContract turns this code into LivenessResult.UserClosed.
     */
    public const val USER_CLOSED_LIVENESS: Int = 13

    public const val INVALID_LICENSE_SERVER_REQUEST: Int = 14

    public const val CHECK_LICENSE_TEMPORARY_ERROR: Int = 15

    public const val CHECK_LICENSE_TIMEOUT: Int = 16

    public const val INVALID_LICENSE_PRODUCT_ID: Int = 17

    public const val LICENSE_REVOKED: Int = 18

    public const val INVALID_LICENSE_KEY: Int = 19

    public const val LICENSE_EXPIRED: Int = 20

    public const val LICENSE_SUSPENDED: Int = 21

    public const val LICENSE_METER_ATTRIBUTE_LIMIT_REACHED: Int = 22

    public const val LICENSE_SERVER_NO_CONNECTION: Int = 23

    public const val LICENSE_FRAUD_DETECTED: Int = 24

    public const val INVALID_LICENSE_SERVER_RESPONSE: Int = 25

    public const val CHECK_LICENSE_UNKNOWN_ERROR: Int = 26

    public const val INVALID_LICENSE_DATA: Int = 27

    public const val SYNC_CHECK_LICENSE_METHOD_USED: Int = 28

    public const val LICENSE_BUNDLE_ERROR: Int = 29

    public const val LICENSE_NOT_INITIALIZED: Int = 30

    public const val LICENSE_PARSE_ERROR: Int = 31

    /**
     * Declared before 32 but numerically above it, so it falls outside the online licence range.
     */
    public const val SECURITY_ERROR: Int = 33

    public const val LICENSE_ACTIVATION_LIMIT_REACHED: Int = 32

    @JvmStatic
    public fun isOnlineLicenseResultCode(errorCode: Int?): Boolean {
        // A null code gives false. For example, 23 gives true, while 13 and 33 give false. 32 is
        // inside the inclusive range.
        return errorCode?.let { it in 14..32 } ?: false
    }
}
