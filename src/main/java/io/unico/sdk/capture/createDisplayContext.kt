package io.unico.sdk.capture

class createDisplayContext(
    private val factory: setSpannableFactory,
) : accesssetDorothyRetryColorscp<Void?, Boolean?> {

    override fun iAcessoBioSelfie(status: Void?): Boolean? {
        return factory.setX()
    }

}
