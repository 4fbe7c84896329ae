package io.unico.sdk.capture

class StringForwarder(private val target: StringReceiver) {

    fun forward(storyPlayerSkin: String) {
        target.receive(storyPlayerSkin)
    }
}
