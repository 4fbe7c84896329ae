/*
 * A Step that ignores its void input and returns its source's answer, null included.
 */
package io.unico.sdk.capture

class BooleanAnswerStep(
    private val factory: BooleanAnswerSource,
) : Step<Void?, Boolean?> {

    override fun iAcessoBioSelfie(status: Void?): Boolean? {
        return factory.setX()
    }

}
