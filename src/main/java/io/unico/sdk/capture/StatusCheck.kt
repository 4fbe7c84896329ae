package io.unico.sdk.capture

/** One of the five checks whose results make up a [StatusReport] ([StatusReportMapper]). */
interface StatusCheck {
    fun runCheck(): Any?
}

interface FirstStatusCheck : StatusCheck

interface SecondStatusCheck : StatusCheck

interface ThirdStatusCheck : StatusCheck

interface FourthStatusCheck : StatusCheck

interface FifthStatusCheck : StatusCheck
