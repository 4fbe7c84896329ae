package io.unico.internal

/** What StringDecoder.TrackerHolder carries for the liveness screen; its callers only pass it on. */
class TrackerInfo
