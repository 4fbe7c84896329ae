/*
 * Converts a STANDARD, MAP-format payload by passing its map value to the parser.
 */
package io.unico.sdk.capture

class MapPayloadConverter(
    private val parser: MapParser
) : PayloadConverter {

    override fun convert(archive: Payload): Any? =
        when (archive.type()) {
            Payload.Type.STANDARD ->
                parseValue(archive)
        }

    private fun parseValue(archive: Payload): Any? =
        when ((archive.format())) {
            Payload.Format.MAP ->
                parser.parse(archive.value() as Map<*, *>)
        }
}
