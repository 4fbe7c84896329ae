package io.unico.sdk.capture

class createDisplayContext(
    private val factory: BooleanAnswerSource,
) : accesssetDorothyRetryColorscp<Void?, Boolean?> {

    override fun iAcessoBioSelfie(status: Void?): Boolean? {
        return factory.setX()
    }

}
