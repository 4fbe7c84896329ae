/*
 * Converts an ActivityDto into a DorothyActivity, using an empty name when the DTO's name is null.
 */
package io.unico.sdk.capture

object ActivityMapper {
    @JvmStatic
    fun toDomain(dto: ActivityDto): DorothyActivity {
        val name: String? = dto.name
        return DorothyActivity(name ?: "")
    }
}
