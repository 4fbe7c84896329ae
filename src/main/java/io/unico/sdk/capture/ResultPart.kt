package io.unico.sdk.capture

/** A part of a stored capture result that [CaptureResultMapper] turns into a map. */
interface ResultPart {
    fun toMap(): Map<String, Any?>
}

interface Thresholds : ResultPart

interface Mirror : ResultPart

interface DocumentInfo : ResultPart

interface Min3d : ResultPart

interface Feature : ResultPart

interface Details : ResultPart

interface Document : ResultPart

interface FeatureCoordinates : ResultPart

interface Warning : ResultPart

/** Coordinates of a stored capture result, as text. */
interface TextCoordinates {
    fun asText(): String
}

interface FaceCoordinates : TextCoordinates

interface ExtraCoordinates : TextCoordinates
