/*
 * Holds a flow configuration that Gson fills from JSON keys such as podium_version and capture,
 * with value equality over all seven fields. equals and hashCode read the same fields, so two
 * configs that are equal also hash alike and can serve as map keys or set members.
 */
package io.unico.internal

import com.google.gson.JsonObject as m_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Flow configuration received from the server: podium and rules versions, action,
 * constants, callback urls, enabled stages and capture settings.
 */
public class FlowConfig private constructor(
    @field:c_2("podium_version") private val podiumVersion: String,
    @field:c_2("rules_version") private val rulesVersion: String,
    @field:c_2("action") private val action: String,
    @field:c_2("constants") val constants: List<m_2>,
    @field:c_2("callbacks") private val callbacks: List<String>,
    @field:c_2("stages") val stages: FlowStages,
    @field:c_2("capture") val capture: List<CaptureItem>,
) {

    /**
     * Checks fields in declaration order and returns false at the first mismatch. Lists compare
     * element by element, so constants and capture must match in both content and order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is FlowConfig) return false

        if (podiumVersion != other.podiumVersion) return false
        if (rulesVersion != other.rulesVersion) return false
        if (action != other.action) return false
        if (constants != other.constants) return false
        if (callbacks != other.callbacks) return false
        if (stages != other.stages) return false
        if (capture != other.capture) return false

        return true
    }

    /**
     * Folds the same seven fields that equals checks, multiplying by 31 at each step and letting
     * Int overflow wrap.
     */
    override fun hashCode(): Int {
        var result = podiumVersion.hashCode()
        result = 31 * result + rulesVersion.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + constants.hashCode()
        result = 31 * result + callbacks.hashCode()
        result = 31 * result + stages.hashCode()
        result = 31 * result + capture.hashCode()
        return result
    }

    override fun toString(): String {
        // Joins the fields with no separators, so a podium version "1" and a rules version "2"
        // show as "12".
        return ""+podiumVersion+rulesVersion+action+constants+callbacks+stages+capture+""
    }
}
