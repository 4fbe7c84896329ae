package io.unico.sdk.capture

/** The [Step] that takes nothing and gives the yes/no answer of a [setSpannableFactory]. */
class BooleanAnswerStep(
    private val factory: setSpannableFactory,
) : Step<Void?, Boolean?> {

    override fun iAcessoBioSelfie(status: Void?): Boolean? {
        return factory.setX()
    }

}
